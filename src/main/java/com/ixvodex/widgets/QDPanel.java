package com.ixvodex.widgets;

import java.awt.Color;
import java.awt.LayoutManager;

import javax.swing.JPanel;

// The program's panel: a dark background, on which the QD widgets draw light text.
@SuppressWarnings("serial")
public class QDPanel extends JPanel
{
	static final Color BACKGROUND = new Color(32, 48, 80);

	public QDPanel()
	{
		setBackground(BACKGROUND);
	}

	public QDPanel(LayoutManager layout)
	{
		super(layout);
		setBackground(BACKGROUND);
	}
}
