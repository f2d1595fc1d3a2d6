/*
 * Builds the compliance tester's tabbed interface, either in its own window through main or as an
 * applet through init, and both paths call GetPanel. GetPanel opens one instrument connection and
 * reads the instrument's *IDN? reply for option tokens. It adds the CEC and HDCP tabs only when
 * the matching tokens appear, and it always adds the EDID and Reports tabs, all sharing that one
 * instrument. If the connection fails, or the query throws, an error dialog is shown and the
 * process exits.
 */
package com.ixvodex.compliance;

import com.ixvodex.cec.CECComplianceMain;
import com.ixvodex.hdcp.HDCPGUI;
import com.ixvodex.std.InstrumentException;
import com.ixvodex.std.InstrumentResponse;
import com.ixvodex.std.RemoteInstrument;
import com.ixvodex.std.StdConnectionManager;
import com.ixvodex.widgets.QDPanel;

import java.awt.Component;
import java.util.StringTokenizer;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

public class ComplianceGUI extends JApplet 
{
	public static void main(String[] args)
	{
		JFrame frame = new JFrame("Brightline Instruments Compliance Tester");
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.getContentPane().add(GetPanel(frame));
		frame.pack();
		frame.setVisible(true);
		// Centring is done after pack so the frame's final size is known.
		frame.setLocationRelativeTo(null);
	}
	
	@Override
	public void init()
	{
		this.getContentPane().add(GetPanel(this));
		this.setSize(900, 900);
		this.setVisible(true);
	}
	
	public static QDPanel GetPanel(Component caller)
	{
		QDPanel retPanel = new QDPanel();
		RemoteInstrument instrument = (new StdConnectionManager(caller)).newConnection();
		try 
		{
			instrument.connect();
		} catch (InstrumentException e)
		{
			JOptionPane.showMessageDialog(retPanel, "Unable to connect!", "Error!",
				JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		
		JTabbedPane tabbedPane = new JTabbedPane();
		boolean cecTestingEnabled = false;
		boolean hdcpTestingEnabled = false;
		boolean previewTestingEnabled = false;
		
		String idnResponse = "";
		try
		{
			if(instrument == null)
				JOptionPane.showMessageDialog(retPanel, "Unable to read options!", "Error!",
					JOptionPane.ERROR_MESSAGE);
			// When the reply is an error, only a dialog is shown, and parsing continues with
			// whatever text the reply holds.
			InstrumentResponse respObj = instrument.sendCmd("*IDN?");
			if(respObj.isError())
				JOptionPane.showMessageDialog(retPanel, "Unable to read options!", "Error!",
						JOptionPane.ERROR_MESSAGE);
			idnResponse = respObj.getResponse();
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(retPanel, "Unable to read options!", "Error!",
				JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		// For a reply like "A,TME-HDCP,B", the second comma field "TME-HDCP" is kept. A reply with
		// no comma is split on "-" as a whole.
		StringTokenizer tokens = new StringTokenizer(idnResponse, ",");
		// get to the options string
		if(tokens.countTokens() > 1)
		{
			tokens.nextToken();
			idnResponse = tokens.nextToken();
		}
		tokens = new StringTokenizer(idnResponse, "-");
		int numTokens = tokens.countTokens();
		// Token matching is exact and case-sensitive, and unrecognised tokens are ignored. So
		// "TME-HDCP" enables both the CEC and HDCP tabs.
		for(int i = 0; i < numTokens; i++)
		{
			String curToken = tokens.nextToken();
			if(curToken.equals("DPLL1"))
				previewTestingEnabled = true;
			else if(curToken.equals("DPLL2"))
				previewTestingEnabled = true;
			else if(curToken.equals("TME"))
				cecTestingEnabled = true;
			else if(curToken.equals("HDCP"))
				hdcpTestingEnabled = true;
		}
		// CEC testing is enabled if the TME option is present
		if(cecTestingEnabled)
		{
			CECComplianceMain cecMainPanel = new CECComplianceMain();
			cecMainPanel.SetInstrument(instrument);
			tabbedPane.addTab("CEC", cecMainPanel);
		}
		// HDCP testing is enabled if the HDCP option is present
		if(hdcpTestingEnabled)
		{
			HDCPGUI hdcpMainPanel = new HDCPGUI();
			hdcpMainPanel.setInstrument(instrument);
			tabbedPane.addTab("HDCP", hdcpMainPanel);			
		}
		// EDID compliance testing is always enabled.
		EDIDDeclareFolder edidMainPanel = new EDIDDeclareFolder();
		edidMainPanel.setInstrument(instrument);
		tabbedPane.addTab("EDID", edidMainPanel);	
		ReportsPanel reportsPanel = new ReportsPanel(instrument);
		tabbedPane.addTab("Reports", reportsPanel);
		retPanel.add(tabbedPane);			
		return retPanel;
	}
}
