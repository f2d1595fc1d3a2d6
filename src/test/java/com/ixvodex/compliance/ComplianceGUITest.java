/*
 * Drives the GUI classes end to end against a separate JVM that runs stubs/Instrument.java on
 * localhost, with commands on port 5025 and report pages on port 80. @BeforeAll launches that
 * process and opens one shared RemoteInstrument, which tests use through send() to set or read the
 * instrument's CDF directly. The instrument's state lasts across tests, so tests seed what they
 * check and count reports relative to what already exists. Dialogs are answered by answering(),
 * which records their messages for assertions, and widgets are found by type and text through the
 * recursive all() search.
 */
package com.ixvodex.compliance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.std.InstrumentException;
import com.ixvodex.std.InstrumentResponse;
import com.ixvodex.std.RemoteInstrument;
import com.ixvodex.std.StdConnectionManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

// Runs the program's jobs against the instrument stand-in, which it starts from stubs/.
class ComplianceGUITest
{
	/**
	 * The exact text RunTestPanel shows after a reply that is not an error, two spaces included.
	 */
	private static final String DONE = "Testing complete.  Please go to the Reports tab for results.";
	private static Process standIn;
	// the test's own link, to set and read what the instrument holds
	private static RemoteInstrument instrument;

	@BeforeAll
	static void startStandIn() throws Throwable
	{
		// Uses the running JDK's java launcher in source-file mode; both stubs/Instrument.java and
		// target/instrument.log are relative to the working directory, so the tests must run from
		// the project root, and the log is where to look when startup fails.
		standIn = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
			"stubs/Instrument.java").redirectErrorStream(true)
			.redirectOutput(new File("target/instrument.log")).start();
		// Polls until port 5025 accepts a connection: up to 151 attempts 200 ms apart, about 30 s,
		// rethrowing the last connect error on timeout or as soon as the process has exited.
		for(int tries = 0; ; tries++)
		{
			try(Socket probe = new Socket("localhost", 5025))
			{
				break;
			}
			catch(IOException e)
			{
				if(tries == 150 || !standIn.isAlive()) throw e;
				Thread.sleep(200);
			}
		}
		// Built through StdConnectionManager because RemoteInstrument's constructor is
		// package-private; connection() answers its address prompt with localhost.
		instrument = connection("localhost");
		instrument.connect();
	}

	@AfterAll
	static void stopStandIn()
	{
		standIn.destroy();
	}

	@Test
	void startShowsTabsChosenFromTheOptions() throws Throwable
	{
		// A one-element array lets the lambda hand out GetPanel's result, since a local captured
		// by a lambda must be effectively final.
		Container[] start = new Container[1];
		// The list also checks that exactly one dialog, the address prompt, opens while the panel
		// is built.
		assertEquals(List.of("Instrument address:"),
			answering("localhost", () -> start[0] = ComplianceGUI.GetPanel(null)));
		assertEquals(List.of("CEC", "HDCP", "EDID", "Reports"), tabTitles(start[0]));
	}

	@Test
	void appletShowsTheSameTabs() throws Throwable
	{
		JApplet applet = new ComplianceGUI();
		// init() is expected to ask for the address as GetPanel does, so the prompt is answered
		// the same way.
		answering("localhost", () -> applet.init());
		assertEquals(List.of("CEC", "HDCP", "EDID", "Reports"), tabTitles(applet.getContentPane()));
	}

	@Test
	void emptyOrWrongAddressSaysUnableToConnectAndExits() throws Throwable
	{
		// Allows every permission but turns System.exit into a SecurityException, so an exit
		// inside GetPanel surfaces as an exception instead of ending the test JVM.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission perm)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		try
		{
			for(String address : new String[] {"", "127.0.0.2"})
				assertEquals(List.of("Instrument address:", "Unable to connect!"), answering(address,
					() -> assertThrows(SecurityException.class, () -> ComplianceGUI.GetPanel(null))));
		}
		finally
		{
			// Removed in finally so later tests run without it even when an assertion fails.
			System.setSecurityManager(null);
		}
	}

	@Test
	void edidTabShowsWhatTheInstrumentHoldsAndGatesTheHdmi13bOptions() throws Throwable
	{
		// Seeds the CDF before the folder reads it: CIPN 3 should select index 2 because the input
		// port list starts at 1, while OCNT 2 and PRAR 1 map straight to indices 2 and 1.
		for(String entry : new String[] {"OCNT 2", "CIPN 3", "PRAR 1", "CTS3 0", "DC30 1", "FMT7 0"})
			send("ECTX:" + entry);
		EDIDDeclareFolder folder = edidFolder();
		List<JComboBox> lists = all(folder, JComboBox.class);
		assertEquals(List.of(2, 2, 1), List.of(lists.get(0).getSelectedIndex(),
			lists.get(1).getSelectedIndex(), lists.get(2).getSelectedIndex()));
		assertTrue(box(folder, "30-bit Deep Color").isSelected());
		assertFalse(box(folder, "640x480p/60Hz 4:3").isSelected());
		// Twelve boxes are expected disabled while HDMI 1.3B Testing is off; clicking it twice
		// checks that the gating turns off and back on.
		assertEquals(12, disabledBoxes(folder));
		box(folder, "HDMI 1.3B Testing").doClick();
		assertEquals(0, disabledBoxes(folder));
		box(folder, "HDMI 1.3B Testing").doClick();
		assertEquals(12, disabledBoxes(folder));
	}

	@Test
	void useCdfWritesEveryEntry() throws Throwable
	{
		EDIDDeclareFolder folder = edidFolder();
		List<JComboBox> lists = all(folder, JComboBox.class);
		// Changes two lists and flips two boxes so that the check below cannot pass merely because
		// the instrument kept its earlier values.
		lists.get(0).setSelectedIndex(7);
		lists.get(1).setSelectedIndex(4);
		box(folder, "Lipsync").setSelected(!box(folder, "Lipsync").isSelected());
		box(folder, "HDTV").setSelected(!box(folder, "HDTV").isSelected());
		// Use CDF is expected to open no dialog, so any error reply while writing fails here.
		assertEquals(List.of(), answering("", () -> button(folder, "Use CDF").doClick()));
		assertEquals("7", send("ECTX:OCNT?"));
		// the input port list starts at 1
		assertEquals("5", send("ECTX:CIPN?"));
		// Each box carries its command code in the "Command" client property; the box text is the
		// failure message, so a wrong entry is named.
		for(JCheckBox entry : all(folder, JCheckBox.class))
			assertEquals(entry.isSelected() ? "1" : "0",
				send("ECTX:" + entry.getClientProperty("Command") + "?"), entry.getText());
	}

	@Test
	void autoGenerateShowsTheCdfOfTheSourceDevice() throws Throwable
	{
		// When auto-generating, the launched instrument program sets each code of its device EDID
		// to 1 and clears the rest, and that list has HDTV but not DC30, so the assertions pass
		// only if the folder reloads the CDF afterwards.
		send("ECTX:HDTV 0");
		send("ECTX:DC30 1");
		EDIDDeclareFolder folder = edidFolder();
		assertEquals(List.of(), answering("", () -> button(folder, "Auto-Generate CDF").doClick()));
		assertTrue(box(folder, "HDTV").isSelected());
		assertFalse(box(folder, "30-bit Deep Color").isSelected());
	}

	@Test
	void eachRunTestWritesItsOwnReport() throws Throwable
	{
		Container[] start = new Container[1];
		answering("localhost", () -> start[0] = ComplianceGUI.GetPanel(null));
		JTabbedPane tabs = all(start[0], JTabbedPane.class).get(0);
		// Reports are numbered from 1 in creation order, so a run must add Report(n+1).htm: with 3
		// reports already present, the CEC run should create Report4.htm titled as a CEC
		// compliance test.
		for(String test : new String[] {"CEC", "HDCP", "EDID"})
		{
			int reports = reportCount();
			Container tab = (Container) tabs.getComponentAt(tabs.indexOfTab(test));
			assertEquals(List.of(DONE), answering("", () -> button(tab, "Run Test").doClick()));
			assertEquals(reports + 1, reportCount());
			assertTrue(page("/fs/rpt/Report" + (reports + 1) + ".htm").contains(test + " compliance test"));
		}
	}

	@Test
	void reportsTabFollowsLinksGoesHomeAndRefreshes() throws Throwable
	{
		// The checks below poll with waitFor because the pane's text is expected to change some
		// time after each action, not at once.
		ReportsPanel reports = new ReportsPanel(instrument);
		JEditorPane html = all(reports, JEditorPane.class).get(0);
		waitFor(() -> html.getText().contains("Reports"));
		// Runs a CEC test directly so there is a new report for Refresh to show.
		send("CCTX:CCTU");
		String newest = "Report" + reportCount() + ".htm";
		button(reports, "Refresh").doClick();
		waitFor(() -> html.getText().contains(newest));
		// Fires the event a click on the link would, pointing at the newest report's URL.
		html.fireHyperlinkUpdate(new HyperlinkEvent(html, HyperlinkEvent.EventType.ACTIVATED,
			new URL("http://localhost/fs/rpt/" + newest)));
		waitFor(() -> html.getText().contains("CEC compliance test"));
		button(reports, "Go Home").doClick();
		// The instrument's root page lists no reports, so seeing the newest one here means Go Home
		// shows the report list.
		waitFor(() -> html.getText().contains(newest));
		// nothing answers on port 80 at 127.0.0.2, so no page is shown and Refresh tries again
		button(new ReportsPanel(connection("127.0.0.2")), "Refresh").doClick();
	}

	@Test
	void printGeneratorErrorNamesEachKnownCode() throws Throwable
	{
		EDIDDeclareFolder folder = new EDIDDeclareFolder();
		// Pairs each code with a phrase its message must contain; 5 has no known text, so the
		// fallback message must quote the number.
		int[] codes = {1, 4, 6, 99, 10031, 5};
		String[] says = {"not recognized", "invalid number of arguments", "File could not be used",
			"Internal error", "Feature not enabled", "Unknown error 5 occurred"};
		List<String> shown = answering("", () ->
		{
			for(int code : codes)
				folder.printGeneratorError(code);
		});
		for(int i = 0; i < codes.length; i++)
			assertTrue(shown.get(i).contains(says[i]), shown.get(i));
	}

	@Test
	void errorRepliesAndLostLinksAreShown() throws Throwable
	{
		EDIDDeclareFolder folder = new EDIDDeclareFolder();
		// Each pair is a command and the start of its reply: a query with no '?', a non-numeric
		// value, and a command outside ECTX.
		String[][] errors = {{"ECTX:CIPN", "ERR 4"}, {"ECTX:CIPN x", "ERR 4"}, {"EDID:BOGUS", "ERR 1"}};
		for(String[] error : errors)
		{
			InstrumentResponse reply = instrument.sendCmd(error[0]);
			assertTrue(reply.isError() && reply.getResponse().startsWith(error[1]), error[0]);
			// errorCheck should show the reply text unchanged as the only dialog.
			assertEquals(List.of(reply.getResponse()), answering("", () -> folder.errorCheck(reply)));
		}
		// connect() is never called on this link, so sendCmd fails before any I/O with "Not
		// connected".
		RemoteInstrument unconnected = connection("localhost");
		assertThrows(InstrumentException.class, () -> unconnected.sendCmd("*IDN?"));
		com.ixvodex.cec.CECComplianceMain cec = new com.ixvodex.cec.CECComplianceMain();
		cec.SetInstrument(unconnected);
		// RunTestPanel wraps the exception's message in its own text, giving exactly this string.
		assertEquals(List.of("Exception Not connected occurred."),
			answering("", () -> button(cec, "Run Test").doClick()));
	}

	private static RemoteInstrument connection(String address) throws Throwable
	{
		RemoteInstrument[] made = new RemoteInstrument[1];
		// newConnection prompts for the address and keeps the typed answer, trimmed.
		answering(address, () -> made[0] = new StdConnectionManager(null).newConnection());
		return made[0];
	}

	private static String send(String cmd) throws InstrumentException
	{
		return instrument.sendCmd(cmd).getResponse();
	}

	private static EDIDDeclareFolder edidFolder()
	{
		EDIDDeclareFolder folder = new EDIDDeclareFolder();
		folder.setInstrument(instrument);
		return folder;
	}

	private static String page(String path) throws IOException
	{
		return new String(new URL("http://localhost" + path).openStream().readAllBytes());
	}

	private static int reportCount() throws IOException
	{
		// The list page holds one <li> per report, so splitting gives one more piece than there
		// are reports; two reports give three pieces and a count of 2.
		return page("/fs/rptlist/ReportList.htm").split("<li>").length - 1;
	}

	private static List<String> tabTitles(Container start)
	{
		JTabbedPane tabs = all(start, JTabbedPane.class).get(0);
		List<String> titles = new ArrayList<>();
		for(int i = 0; i < tabs.getTabCount(); i++)
			titles.add(tabs.getTitleAt(i));
		return titles;
	}

	private static JCheckBox box(Container folder, String text)
	{
		// Takes the first match in depth-first order; get() throws NoSuchElementException when
		// none exists, which fails the test.
		return all(folder, JCheckBox.class).stream().filter(b -> b.getText().equals(text)).findFirst().get();
	}

	private static AbstractButton button(Container panel, String text)
	{
		// Only JButton instances are searched, so check boxes with the same text are never
		// returned.
		return all(panel, JButton.class).stream().filter(b -> b.getText().equals(text)).findFirst().get();
	}

	private static long disabledBoxes(Container folder)
	{
		return all(folder, JCheckBox.class).stream().filter(b -> !b.isEnabled()).count();
	}

	/**
	 * Depth-first over the component tree, the parent itself excluded; matches are searched into
	 * as well, since every Swing component is also a Container.
	 */
	private static <T> List<T> all(Container parent, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		for(Component child : parent.getComponents())
		{
			if(type.isInstance(child))
				found.add(type.cast(child));
			if(child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Checks up to 101 times, 100 ms apart, about 10 s, before failing with "timed out".
		for(int tries = 0; !condition.getAsBoolean(); tries++)
		{
			assertTrue(tries < 100, "timed out");
			Thread.sleep(100);
		}
	}

	// Runs action while answering each dialog it opens: types input where one is asked for and
	// presses the first button. Returns the messages of the dialogs.
	private static List<String> answering(String input, Executable action) throws Throwable
	{
		List<String> shown = new ArrayList<>();
		Set<Window> answered = new HashSet<>();
		// The Swing Timer fires on the event dispatch thread, so it keeps answering while action
		// is blocked inside a modal dialog.
		Timer answerer = new Timer(50, e ->
		{
			for(Window window : Window.getWindows())
				if(window instanceof JDialog && window.isShowing() && answered.add(window))
				{
					// Each dialog is expected to hold a JOptionPane; its first button is OK for
					// both message and input dialogs.
					JOptionPane pane = all((Container) window, JOptionPane.class).get(0);
					shown.add(String.valueOf(pane.getMessage()));
					// Message dialogs have no text field, so input matters only where one is asked
					// for.
					all(pane, JTextField.class).forEach(field -> field.setText(input));
					all(pane, JButton.class).get(0).doClick();
				}
		});
		answerer.start();
		try
		{
			action.execute();
		}
		finally
		{
			// Stopped in finally so a failing action leaves no timer clicking dialogs that later
			// tests open.
			answerer.stop();
		}
		return shown;
	}
}
