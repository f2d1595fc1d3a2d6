package com.ixvodex.compliance;

import com.ixvodex.std.InstrumentResponse;
import com.ixvodex.std.RemoteInstrument;
import com.ixvodex.widgets.QDButton;
import com.ixvodex.widgets.QDCheckBox;
import com.ixvodex.widgets.QDPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.ScrollPaneLayout;
import javax.swing.border.TitledBorder;

//This panel allows you to declare & run EDID tests
//(CEC is declared & run from a different folder)
@SuppressWarnings("serial")
public class EDIDDeclareFolder extends QDPanel
	implements ActionListener
{
	/**
	 * Array indices are tied to the offsets below: 15 is the HDMI 1.3B gate (cts13Offset - 1),
	 * 16-25 are the options it gates, 26-40 are formats, and 39-40 are the formats it also gates.
	 * Inserting a box shifts all of these ranges.
	 */
	private QDCheckBox[] m_checkBoxes;
	private QDPanel innerPanel;
	private QDPanel buttonPanel;
	private QDButton[] button;
	private JComboBox[] comboBox;
	RemoteInstrument m_instrument;
	String tempStr = "";
	String fileStr = "Unknown";
	private static final Font m_checkBoxFont = new Font("SansSerif", Font.BOLD, 12);
	// the offset to the CEA-861 vs. 1.3b CTS options
	private static final int cts13Offset = 16; 
	// the offset to the TX format options
	private static final int fmtOffset = 26;
	// the offset to the formats that belong to the 1.3b CTS
	private static final int cts13FmtOffset = 39;

	public EDIDDeclareFolder()
	{
		init();
	}
	
    private void init()
    {
    	setBackground(Color.white);
    	// Every index from 0 to 40 must be filled below, because each loop walks the whole array.
    	int numCheckFields = 41;
    	m_checkBoxes = new QDCheckBox[numCheckFields];
    	button = new QDButton[3];
    	comboBox = new JComboBox[3];
		 	// each of these entries has the command code that will access this entry in the CDF
		m_checkBoxes[0] = (new QDCheckBox("CEC Root Device"));
		// The "Command" property is the CDF code. A read sends "ECTX:<code>?" and a write sends
		// "ECTX:<code> 0" or "ECTX:<code> 1".
		m_checkBoxes[0].putClientProperty("Command", "CECR");
		 
		m_checkBoxes[1] = (new QDCheckBox("HDTV"));
		m_checkBoxes[1].putClientProperty("Command", "HDTV");
		 
		m_checkBoxes[2] = (new QDCheckBox("YUV On Other"));
		m_checkBoxes[2].putClientProperty("Command", "YUVO");
		 
		m_checkBoxes[3] = (new QDCheckBox("60Hz"));
		m_checkBoxes[3].putClientProperty("Command", "HZ60");
		
		m_checkBoxes[4] = (new QDCheckBox("50Hz"));
		m_checkBoxes[4].putClientProperty("Command", "HZ50");
		
		m_checkBoxes[5] = (new QDCheckBox("720p/60Hz On Other"));
		m_checkBoxes[5].putClientProperty("Command", "FMO1");
		
		m_checkBoxes[6] = (new QDCheckBox("1080i/60Hz On Other"));
		m_checkBoxes[6].putClientProperty("Command", "FMO2");
		
		m_checkBoxes[7] = (new QDCheckBox("480p/60Hz On Other"));
		m_checkBoxes[7].putClientProperty("Command", "FMO3");
		
		m_checkBoxes[8] = (new QDCheckBox("720p/50Hz On Other"));
		m_checkBoxes[8].putClientProperty("Command", "FMO4");
		
		m_checkBoxes[9] = (new QDCheckBox("1080i/50Hz On Other"));
		m_checkBoxes[9].putClientProperty("Command", "FMO5");
		
		m_checkBoxes[10] = (new QDCheckBox("576p/50Hz On Other"));
		m_checkBoxes[10].putClientProperty("Command", "FMO6");
		
		m_checkBoxes[11] = (new QDCheckBox("Supports AI"));
		m_checkBoxes[11].putClientProperty("Command", "AIOK");
		
		m_checkBoxes[12] = (new QDCheckBox("Basic Audio"));
		m_checkBoxes[12].putClientProperty("Command", "BAUD");
		
		m_checkBoxes[13] = (new QDCheckBox("Connector Type A"));
		m_checkBoxes[13].putClientProperty("Command", "CONA");
		
		m_checkBoxes[14] = (new QDCheckBox("Write Protect Test"));
		m_checkBoxes[14].putClientProperty("Command", "WPRT");
		
		m_checkBoxes[15] = new QDCheckBox("HDMI 1.3B Testing");
		m_checkBoxes[15].putClientProperty("Command", "CTS3");
		// Only this box listens, so that toggling it enables or disables the gated options.
		m_checkBoxes[15].addActionListener(this);
		
		m_checkBoxes[16] = (new QDCheckBox("Deep Color"));
		m_checkBoxes[16].putClientProperty("Command", "DCOK");
				
		m_checkBoxes[17] = (new QDCheckBox("30-bit Deep Color"));
		m_checkBoxes[17].putClientProperty("Command", "DC30");
	
		m_checkBoxes[18] = (new QDCheckBox("36-bit Deep Color"));
		m_checkBoxes[18].putClientProperty("Command", "DC36");
		
		m_checkBoxes[19] = (new QDCheckBox("48-bit Deep Color"));
		m_checkBoxes[19].putClientProperty("Command", "DC48");
		
		m_checkBoxes[20] = (new QDCheckBox("YCbCr Deep Color"));
		m_checkBoxes[20].putClientProperty("Command", "DCY4");
		 
		m_checkBoxes[21] = (new QDCheckBox("xvYCC"));
		m_checkBoxes[21].putClientProperty("Command", "XVYC");
	
		m_checkBoxes[22] = (new QDCheckBox("Exceeds 165MHz"));
		m_checkBoxes[22].putClientProperty("Command", "E165");
		
		m_checkBoxes[23] = (new QDCheckBox("Dual-link DVI"));
		m_checkBoxes[23].putClientProperty("Command", "DLDV");

		m_checkBoxes[24] = (new QDCheckBox("Lipsync"));
		m_checkBoxes[24].putClientProperty("Command", "LIPS");
		
		m_checkBoxes[25] = (new QDCheckBox("Dual Lipsync Latencies"));
		m_checkBoxes[25].putClientProperty("Command", "LATS");
		
		m_checkBoxes[26] = (new QDCheckBox("640x480p/60Hz 4:3"));
		m_checkBoxes[26].putClientProperty("Command", "FMT7");
		
		// this is turned on by default
		m_checkBoxes[26].setSelected(true);
		
		m_checkBoxes[27] = (new QDCheckBox("720x576p/50Hz 4:3"));
		m_checkBoxes[27].putClientProperty("Command", "FMT6");

		m_checkBoxes[28] = (new QDCheckBox("720x480p/60Hz 4:3"));
		m_checkBoxes[28].putClientProperty("Command", "FMT3");

		m_checkBoxes[29] = (new QDCheckBox("720x576p/50Hz 16:9"));
		m_checkBoxes[29].putClientProperty("Command", "FMT9");

		m_checkBoxes[30] = (new QDCheckBox("720x480p/60Hz 16:9"));
		m_checkBoxes[30].putClientProperty("Command", "FMT8");
		
		m_checkBoxes[31] = (new QDCheckBox("1280x720p/50Hz 16:9"));
		m_checkBoxes[31].putClientProperty("Command", "FMT4");

		m_checkBoxes[32] = (new QDCheckBox("1280x720p/60Hz 16:9"));
		m_checkBoxes[32].putClientProperty("Command", "FMT1");

		m_checkBoxes[33] = (new QDCheckBox("1920x1080i/50Hz 16:9"));
		m_checkBoxes[33].putClientProperty("Command", "FMT5");

		m_checkBoxes[34] = (new QDCheckBox("1920x1080i/60Hz 16:9"));
		m_checkBoxes[34].putClientProperty("Command", "FMT2");

		m_checkBoxes[35] = (new QDCheckBox("1440x576i/50Hz 4:3"));
		m_checkBoxes[35].putClientProperty("Command", "FM12");
		
		m_checkBoxes[36] = (new QDCheckBox("1440x480i/60Hz 4:3"));
		m_checkBoxes[36].putClientProperty("Command", "FM10");
		
		m_checkBoxes[37] = (new QDCheckBox("1440x576i/50Hz 16:9"));
		m_checkBoxes[37].putClientProperty("Command", "FM13");
		
		m_checkBoxes[38] = (new QDCheckBox("1440x480i/60Hz 16:9"));
		m_checkBoxes[38].putClientProperty("Command", "FM11");
		
		m_checkBoxes[39] = (new QDCheckBox("1920x1080p/60Hz 16:9"));
		m_checkBoxes[39].putClientProperty("Command", "FM14");
		
		m_checkBoxes[40] = (new QDCheckBox("1920x1080p/50Hz 16:9"));
		m_checkBoxes[40].putClientProperty("Command", "FM15");
		 
		GridBagLayout checkboxLayoutFull = new GridBagLayout();
		innerPanel = new QDPanel(checkboxLayoutFull);
		GridBagConstraints cbc = new GridBagConstraints();
		cbc.anchor = GridBagConstraints.WEST;
		 
		 
		String tempStr = "HDMI Output Count: ";
		comboBox[0] = new JComboBox();
		comboBox[0].putClientProperty("Command", "OCNT");
		 
		// Item index equals the output count (0-9), so the index is sent unchanged.
		for(int i = 0; i < 10; i++)
		{
			comboBox[0].addItem(tempStr + i);
		}
		comboBox[0].setFont(m_checkBoxFont);
		innerPanel.add(comboBox[0], cbc);
		cbc.gridy++;
		
		comboBox[1] = new JComboBox();
		comboBox[1].putClientProperty("Command", "CIPN");
		tempStr = "HDMI Input Port #: ";
		// Items cover ports 1-15, so index 0 means port 1. Reads subtract one and writes add one.
		for(int i = 1; i < 16; i++)
		{
			comboBox[1].addItem(tempStr + i);
		}
		comboBox[1].setFont(m_checkBoxFont);
		cbc.gridy++;
		innerPanel.add(comboBox[1], cbc);
		cbc.gridy++;
 
		m_checkBoxes[0].setFont(m_checkBoxFont);
		innerPanel.add(m_checkBoxes[0], cbc);
		cbc.gridy++;
 
		comboBox[2] = new JComboBox();
		comboBox[2].putClientProperty("Command", "PRAR");
		// Index 0 means 4:3 and 1 means 16:9; the index is the value sent.
		comboBox[2].addItem("Primary Aspect Ratio: 4:3");
		comboBox[2].addItem("Primary Aspect Ratio: 16:9");
		comboBox[2].setFont(m_checkBoxFont);
		innerPanel.add(comboBox[2], cbc);
		cbc.gridy++;
 
		// Box 0 sits higher up, between the port and aspect-ratio combos. This loop places 1-25 in
		// the left column.
		for(int i = 1; i < fmtOffset; i++)
		{
			m_checkBoxes[i].setFont(m_checkBoxFont);
			innerPanel.add(m_checkBoxes[i], cbc);
			cbc.gridy++;
		}
		QDPanel formatPanel = new QDPanel(checkboxLayoutFull);
		TitledBorder checkBoxesBorder = new TitledBorder("Formats");
		checkBoxesBorder.setTitleColor(Color.WHITE);
		formatPanel.setBorder(checkBoxesBorder);
		// indices 26 and higher are the formats
		for(int i = fmtOffset; i < m_checkBoxes.length; i++)
		{
			m_checkBoxes[i].setFont(m_checkBoxFont);
			formatPanel.add(m_checkBoxes[i],cbc);
			cbc.gridy++;
		}
		// The format panel goes in column 2, starting at the top row and spanning 27 rows beside
		// the left column.
		cbc.gridx = 2;
		cbc.gridy = 0;
		cbc.gridheight = 27;
		// set the preferred dimensions so the scroll pane can tell how
		// big this panel really is
		Dimension checkboxPanelDim = new Dimension(750,800);
		// The scroll pane sizes its view from the preferred size, so a fixed value is what makes
		// scrolling happen.
		innerPanel.setPreferredSize(checkboxPanelDim);
		// add the format panel to the main panel
		innerPanel.add(formatPanel, cbc);

		// set up the buttons
		buttonPanel = new QDPanel();
		button[0] = new QDButton("Use CDF");
		button[0].addActionListener(this);
		buttonPanel.add(button[0]);
		button[1] = new QDButton("Auto-Generate CDF");
		button[1].addActionListener(this);
		buttonPanel.add(button[1]);
		button[2] = new QDButton("Run Test");
		button[2].addActionListener(this);
		buttonPanel.add(button[2]);
		 
		// set up the scrolling options
		JScrollPane checkBoxesScrollPane = new JScrollPane(innerPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		checkBoxesScrollPane.setLayout(new ScrollPaneLayout());
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// BoxLayout ignores the BorderLayout constraint, so add order alone puts the scroll pane
		// above the buttons.
		add(checkBoxesScrollPane, BorderLayout.NORTH);
		// add the buttons to the panel
		add(buttonPanel, BorderLayout.SOUTH);
	}
    
    /**
     * Loading the selections sends 44 queries on the calling thread. Each failing query pops its
     * own dialog.
     */
    public void setInstrument(RemoteInstrument instrument)
    {
    	m_instrument = instrument;
    	// populate the selections with whatever the hardware has right now
    	GetCdfEntriesFromUnit();
    }
    // reads the CDF entries from the unit and selects those options
    // that are right now set in the hardware
    private void GetCdfEntriesFromUnit()
    {
		// An error response leaves that combo's selection as it was.
		for(int i = 0; i < comboBox.length; i++)
		{
			tempStr = comboBox[i].getClientProperty("Command") + "?";
			try
			{
				int optionVal = -1;
				InstrumentResponse respObj = m_instrument.sendCmd("ECTX:" + tempStr);
				if(respObj.isError() == false)
				{
					// A non-numeric reply or an out-of-range index throws, and the exception is
					// shown as a dialog. For example, a unit reporting port 3 selects index 2.
					optionVal = Integer.parseInt(respObj.getResponse());
					// the input port list starts at 1, so the value is off by one
					if(i == 1) optionVal--;
					comboBox[i].setSelectedIndex(optionVal);
				}
			} catch(Exception ex)
			{
				ShowErrorMessage(this, "Exception " + ex.getMessage() + " occurred.", 
					"ERROR!");
			}
		}
		for(int i = 0; i < m_checkBoxes.length; i++)
		{
			tempStr = m_checkBoxes[i].getClientProperty("Command") + "?";
			try
			{
				InstrumentResponse respObj = m_instrument.sendCmd("ECTX:" + tempStr);
				if(respObj.isError() == false)
				{
					String instrResponse = respObj.getResponse();
					// Only "1" selects the box. Any other non-error reply clears it.
					if(instrResponse.equalsIgnoreCase("1"))
						m_checkBoxes[i].setSelected(true);
					else m_checkBoxes[i].setSelected(false);
				}				
			} catch(Exception ex)
			{
				ShowErrorMessage(this, "Exception " + ex.getMessage() + " occurred.", 
					"ERROR!");
			}
		}
		// and enable the HDMI 1.3 testing options only if that test is selected
		set13CtsOptionsEnabled(m_checkBoxes[cts13Offset - 1].isSelected());
    }
    
	//When something changes...
	public void actionPerformed(ActionEvent e)
	{
		// While disconnected every event is ignored, including the gate toggle.
		if(m_instrument.isConnected() == false) return;

		// do the check on enabling & disabling those types of tests
		if(e.getSource() == m_checkBoxes[cts13Offset - 1])
		{
			// enable or disable the boxes that relate to the
			// HDMI 1.3B test depending on whether it is selected
			set13CtsOptionsEnabled(m_checkBoxes[cts13Offset - 1].isSelected());
		}
		// The gate check above is not part of this else chain. A gate event matches none of the
		// buttons, so nothing else runs.
		if (e.getSource() == button[0])
		{
			// get all of the defined selections and send 'em to the box
			for(int i = 0; i < comboBox.length; i++)
			{
				// Builds, for example, "ECTX:CIPN 3" when port index 2 is selected.
				tempStr = comboBox[i].getClientProperty("Command") + " ";
				int optionVal = comboBox[i].getSelectedIndex();
				// the input port count option is off by one
				if(i == 1) optionVal += 1;
				tempStr += optionVal; 
				try
				{
					InstrumentResponse respObj = m_instrument.sendCmd("ECTX:" + tempStr);
					// An error response or exception is reported, and the loop still goes on to
					// the remaining entries.
					errorCheck(respObj);
					Thread.sleep(2);
				} catch(Exception ex)
				{
					ShowErrorMessage(this, "Exception " + ex.getMessage() + " occurred.", 
						"ERROR!");
				}
			}
			for(int i = 0; i < m_checkBoxes.length; i++)
			{
				tempStr = m_checkBoxes[i].getClientProperty("Command") + " ";
				if(m_checkBoxes[i].isSelected()) tempStr += "1";
				else tempStr += "0";
				try
				{
					InstrumentResponse respObj = m_instrument.sendCmd("ECTX:" + tempStr);
					errorCheck(respObj);
					Thread.sleep(2);
				} catch(Exception ex)
				{
					ShowErrorMessage(this, "Exception " + ex.getMessage() + " occurred.", 
						"ERROR!");
				}
			}
		}
		// auto-generate CDF
		else if(e.getSource() == button[1])
		{
			try
			{
				// Generates the CDF, then re-reads it into the display even if a step failed.
				InstrumentResponse respObj = m_instrument.sendCmd("EDA1:GDID");
				errorCheck(respObj);
				respObj = m_instrument.sendCmd("ECTX:AUTO");
				errorCheck(respObj);
			}
			catch(Exception ex)
			{
				ShowErrorMessage(this, "Exception " + ex.getMessage() + " occurred.", 
					"ERROR!");
			}
			GetCdfEntriesFromUnit();
		}
		// this is the run test
		else if(e.getSource() == button[2])
		{
			try
			{
				// An error on GDID is reported, but ECTU is still sent.
				InstrumentResponse respObj = m_instrument.sendCmd("EDA1:GDID");
				errorCheck(respObj);
				respObj = m_instrument.sendCmd("ECTX:ECTU");
				if(respObj.isError())
				{
					JOptionPane.showMessageDialog(this, respObj.getResponse(), 
							"ERROR!", JOptionPane.ERROR_MESSAGE);						
				}
				else
				{
					JOptionPane.showMessageDialog(this, "Testing complete.  " +
						"Please go to the Reports tab for results.", 
						"Test complete", JOptionPane.INFORMATION_MESSAGE);
				}
			}
			catch(Exception ex)
			{
				ShowErrorMessage(this, "Exception " + ex.getMessage() + " occurred.", 
					"ERROR!");
			}
		}
		// done setting up the selections
	}
	
	//Make sure we didn't get an error response...
	public void errorCheck(InstrumentResponse respObj)
	{
		if(respObj.isError())
		{
			JOptionPane.showMessageDialog(this, respObj.getResponse(), 
				"ERROR!", JOptionPane.ERROR_MESSAGE);			
		}
	}
	
	// this enables or disables the HDMI Specification 1.3 testing options
	// these are all enabled or disabled based upon the state of the
	// initial gate <bGateFactor>
	private void set13CtsOptionsEnabled(boolean bGateFactor)
	{
		// Enables 16-25 (ten entries) and 39-40 together, following the gate.
		for(int i = cts13Offset; i < cts13Offset + 10; i++) 
		{
			m_checkBoxes[i].setEnabled(bGateFactor);
		}
		for (int cnt = cts13FmtOffset; cnt < m_checkBoxes.length; cnt++) 
		{
			m_checkBoxes[cnt].setEnabled(bGateFactor);
		}
	}
	// verifies the error against a list of possible errors and pops up the 
	// correct error message dialog box if we have a match
	public void printGeneratorError(int error)
	{
		// Only codes 1, 4, 6, 99 and 10031 get specific text. Any other code uses this fallback.
		String errStr = "Unknown error " + error + " occurred.  May not affect testing.";
		if(error == 1)
			errStr = "Error!  Message sent to test equipment was not recognized!" 
				+ "  (Error " + error + ")";
		if(error == 4)
			errStr = "Error!  Message sent to test equipment had an invalid " 
				+ "number of arguments! (Error " + error + ")";
		if(error == 6)
			errStr = "Error!  File could not be used.  Please verify that"
				+ " a PCMCIA card is inserted and that software is up to date. "
				+ "(Error " + error + ")";
		if(error == 99)
			errStr = "Internal error!  Please verify that a PCMCIA card is inserted"
				+ " and that software is up to date. (Error " + error + ")";
		if(error == 10031)
			errStr = "Error!  Feature not enabled.  Please contact Brightline Instruments" 
				+ " for licensing details. (Error " + error + ")";
		ShowErrorMessage(this, errStr, "ERROR!"); 
	}

	// this function displays the error message to the screen
	public static void ShowErrorMessage(Component parentWindow, String errorStr,
		String errorType)
	{
		// The dialog is modal and blocks the caller until it is dismissed.
		JOptionPane.showMessageDialog(parentWindow, errorStr, errorType,
			JOptionPane.ERROR_MESSAGE);
	}
}
