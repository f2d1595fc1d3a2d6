package com.ixvodex.compliance;

import com.ixvodex.std.InstrumentResponse;
import com.ixvodex.std.RemoteInstrument;
import com.ixvodex.widgets.QDButton;
import com.ixvodex.widgets.QDPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

// A tab with one "Run Test" button, which sends the tab's test command to the instrument and
// reports the reply. The CEC and HDCP tabs are such tabs.
@SuppressWarnings("serial")
public abstract class RunTestPanel extends QDPanel
	implements ActionListener
{
	private final String m_testCommand;
	private RemoteInstrument m_instrument;

	protected RunTestPanel(String testCommand)
	{
		m_testCommand = testCommand;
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
			InstrumentResponse respObj = m_instrument.sendCmd(m_testCommand);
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
