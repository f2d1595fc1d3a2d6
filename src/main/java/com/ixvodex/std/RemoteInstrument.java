/*
 * Keeps a TCP link to an instrument's command port and trades one ASCII command line for one reply
 * line. connect() must run before sendCmd, which otherwise throws; I/O failures in either are
 * rethrown as InstrumentException naming the address.
 */
package com.ixvodex.std;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

// The link to an instrument: one command line out and one reply line back on its command port.
public class RemoteInstrument
{
	private static final int COMMAND_PORT = 5025;
	private final StdConnection m_connection;
	/**
	 * Null until connect() succeeds, which is how isConnected and sendCmd tell that no link was
	 * opened.
	 */
	private Socket m_socket;
	private BufferedReader m_in;
	private PrintWriter m_out;

	RemoteInstrument(StdConnection connection)
	{
		m_connection = connection;
	}

	public StdConnection getConnection()
	{
		return m_connection;
	}

	public void connect() throws InstrumentException
	{
		try
		{
			// an empty name would otherwise reach this machine
			if(m_connection.getName().isEmpty())
				throw new IOException("no address given");
			m_socket = new Socket(m_connection.getName(), COMMAND_PORT);
			m_in = new BufferedReader(new InputStreamReader(m_socket.getInputStream(),
				StandardCharsets.US_ASCII));
			m_out = new PrintWriter(m_socket.getOutputStream(), false, StandardCharsets.US_ASCII);
		}
		catch(IOException e)
		{
			throw new InstrumentException("Unable to reach " + m_connection.getName(), e);
		}
	}

	public boolean isConnected()
	{
		return m_socket != null && !m_socket.isClosed();
	}

	public synchronized InstrumentResponse sendCmd(String cmd) throws InstrumentException
	{
		if(!isConnected())
			throw new InstrumentException("Not connected", null);
		try
		{
			// Printing "\n" keeps the terminator a bare LF on any platform; autoflush is off, so
			// the flush is what sends the command before readLine starts waiting.
			m_out.print(cmd + "\n");
			m_out.flush();
			String reply = m_in.readLine();
			// readLine returns null at end of stream, that is, when the instrument has closed the
			// link.
			if(reply == null)
				throw new IOException("the instrument closed the link");
			return new InstrumentResponse(reply);
		}
		catch(IOException e)
		{
			throw new InstrumentException("Link to " + m_connection.getName() + " failed", e);
		}
	}
}
