package com.ixvodex.std;

import java.awt.Component;

import javax.swing.JOptionPane;

// Asks the user which instrument to use.
public class StdConnectionManager
{
	private final Component m_parent;

	public StdConnectionManager(Component parent)
	{
		m_parent = parent;
	}

	// The returned instrument is not connected yet. Cancel gives an empty address.
	public RemoteInstrument newConnection()
	{
		String name = JOptionPane.showInputDialog(m_parent, "Instrument address:");
		return new RemoteInstrument(new StdConnection(name == null ? "" : name.trim()));
	}
}
