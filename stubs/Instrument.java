// A STAND-IN for the Brightline Instruments HDMI test instrument, a device these machines lack.
// It is no part of the compliance tester: it answers the tester's commands on 127.0.0.1 port
// 5025, one line in and one line out, keeps a CDF, runs no real test, and serves the report
// pages that its tests write on port 80. Each command and its reply are printed.
// Run: java stubs/Instrument.java [OPTIONS]   (dash-separated options, default TME-HDCP)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Instrument
{
	// the CDF entries that the simulated source device declares in its EDID
	private static final List<String> DEVICE_EDID = List.of("OCNT", "CIPN", "HDTV", "HZ60",
		"BAUD", "CONA", "FMT7", "FMT3", "FMT1", "FMT2");
	private static final Map<String, Integer> cdf = new TreeMap<>();
	private static final List<String> reportTitles = new ArrayList<>();
	private static final List<String> reportPages = new ArrayList<>();
	private static List<String> edidRead = List.of();
	private static String options;

	public static void main(String[] args) throws IOException
	{
		options = args.length > 0 ? args[0] : "TME-HDCP";
		cdf.put("CIPN", 1);
		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
		http.createContext("/", Instrument::serve);
		http.start();
		ServerSocket commands = new ServerSocket(5025, 50, loopback);
		System.out.println("Instrument stand-in with options " + options
			+ ": commands on port 5025, reports on port 80");
		while(true)
		{
			Socket link = commands.accept();
			new Thread(() -> talk(link)).start();
		}
	}

	private static void talk(Socket link)
	{
		try(link; BufferedReader in = new BufferedReader(new InputStreamReader(
			link.getInputStream(), StandardCharsets.US_ASCII)))
		{
			PrintWriter out = new PrintWriter(link.getOutputStream(), true, StandardCharsets.US_ASCII);
			for(String cmd; (cmd = in.readLine()) != null; )
			{
				String reply = answer(cmd.trim());
				System.out.println(cmd + " -> " + reply);
				out.print(reply + "\n");
				out.flush();
			}
		}
		catch(IOException e)
		{
			System.out.println("Link closed: " + e.getMessage());
		}
	}

	private static synchronized String answer(String cmd)
	{
		if(cmd.equals("*IDN?"))
			return "Brightline Instruments," + options + ",SN-STANDIN-1,1.0";
		if(cmd.equals("EDA1:GDID"))
		{
			edidRead = DEVICE_EDID;
			return "OK";
		}
		if(cmd.equals("ECTX:AUTO"))
		{
			cdf.clear();
			for(String code : edidRead)
				cdf.put(code, 1);
			return "OK";
		}
		if(cmd.equals("ECTX:ECTU"))
		{
			StringBuilder values = new StringBuilder("<p>Run with this CDF:</p><ul>");
			cdf.forEach((code, value) -> values.append("<li>" + code + " = " + value + "</li>"));
			return report("EDID", values + "</ul>");
		}
		if(cmd.equals("CCTX:CCTU"))
			return report("CEC", "");
		if(cmd.equals("HCTX:HCTU"))
			return report("HDCP", "");
		if(!cmd.startsWith("ECTX:"))
			return "ERR 1 Command not recognized";
		String[] words = cmd.substring(5).split(" +");
		if(words.length == 1 && words[0].endsWith("?"))
			return String.valueOf(cdf.getOrDefault(words[0].substring(0, words[0].length() - 1), 0));
		if(words.length != 2 || !words[1].matches("-?\\d+"))
			return "ERR 4 Invalid number of arguments";
		cdf.put(words[0], Integer.parseInt(words[1]));
		return "OK";
	}

	private static String report(String test, String body)
	{
		String title = test + " compliance test, " + new Date();
		reportTitles.add(title);
		reportPages.add("<html><body><h2>" + title + "</h2>" + body + "</body></html>");
		return "OK";
	}

	private static void serve(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String page = null;
		synchronized(Instrument.class)
		{
			if(path.equals("/"))
				page = "<html><body><h2>Brightline Instruments</h2>"
					+ "<a href=\"/fs/rptlist/ReportList.htm\">Reports</a></body></html>";
			else if(path.equals("/fs/rptlist/ReportList.htm"))
			{
				StringBuilder list = new StringBuilder("<html><body><h2>Reports</h2><ul>");
				for(int i = reportPages.size(); i > 0; i--)
					list.append("<li><a href=\"/fs/rpt/Report" + i + ".htm\">" + i + ": "
						+ reportTitles.get(i - 1) + "</a></li>");
				page = list + "</ul></body></html>";
			}
			else if(path.matches("/fs/rpt/Report\\d{1,9}\\.htm"))
			{
				int number = Integer.parseInt(path.replaceAll("\\D", ""));
				if(number >= 1 && number <= reportPages.size())
					page = reportPages.get(number - 1);
			}
		}
		byte[] body = (page != null ? page : "<html><body>Not found</body></html>")
			.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(page != null ? 200 : 404, body.length);
		try(OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
