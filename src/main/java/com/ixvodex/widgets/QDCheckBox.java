package com.ixvodex.widgets;

import java.awt.Color;

import javax.swing.JCheckBox;

// The program's check box: light text on the dark background of the QDPanel it sits in.
@SuppressWarnings("serial")
public class QDCheckBox extends JCheckBox
{
	public QDCheckBox(String text)
	{
		super(text);
		setForeground(Color.WHITE);
		setBackground(QDPanel.BACKGROUND);
	}
}
