package com.ixvodex.hdcp;

import com.ixvodex.compliance.EDIDDeclareFolder;
import com.ixvodex.std.InstrumentResponse;
import com.ixvodex.std.RemoteInstrument;
import com.ixvodex.widgets.QDButton;
import com.ixvodex.widgets.QDPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

// The HDCP tab: runs the HDCP compliance test on the instrument.
@SuppressWarnings("serial")
public class HDCPGUI extends QDPanel
	implements ActionListener
{
	private RemoteInstrument m_instrument;

	public HDCPGUI()
	{
		QDButton runButton = new QDButton("Run Test");
		runButton.addActionListener(this);
		add(runButton);
	}

	public void setInstrument(RemoteInstrument instrument)
	{
		m_instrument = instrument;
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			InstrumentResponse respObj = m_instrument.sendCmd("HCTX:HCTU");
			if(respObj.isError())
				EDIDDeclareFolder.ShowErrorMessage(this, respObj.getResponse(), "ERROR!");
			else
				JOptionPane.showMessageDialog(this, "Testing complete.  " +
					"Please go to the Reports tab for results.",
					"Test complete", JOptionPane.INFORMATION_MESSAGE);
		}
		catch(Exception ex)
		{
			EDIDDeclareFolder.ShowErrorMessage(this, "Exception " + ex.getMessage() + " occurred.",
				"ERROR!");
		}
	}
}
