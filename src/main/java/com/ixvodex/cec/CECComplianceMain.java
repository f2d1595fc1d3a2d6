package com.ixvodex.cec;

import com.ixvodex.compliance.EDIDDeclareFolder;
import com.ixvodex.std.InstrumentResponse;
import com.ixvodex.std.RemoteInstrument;
import com.ixvodex.widgets.QDButton;
import com.ixvodex.widgets.QDPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

// The CEC tab: runs the CEC compliance test on the instrument.
@SuppressWarnings("serial")
public class CECComplianceMain extends QDPanel
	implements ActionListener
{
	private RemoteInstrument m_instrument;

	public CECComplianceMain()
	{
		QDButton runButton = new QDButton("Run Test");
		runButton.addActionListener(this);
		add(runButton);
	}

	public void SetInstrument(RemoteInstrument instrument)
	{
		m_instrument = instrument;
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			InstrumentResponse respObj = m_instrument.sendCmd("CCTX:CCTU");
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
