/*
 * Adds nothing to JButton beyond passing the label to its constructor.
 */
package com.ixvodex.widgets;

import javax.swing.JButton;

// The program's button.
@SuppressWarnings("serial")
public class QDButton extends JButton
{
	public QDButton(String text)
	{
		super(text);
	}
}
