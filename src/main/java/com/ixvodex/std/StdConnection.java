package com.ixvodex.std;

// The address of an instrument: its host name as the user typed it.
public class StdConnection
{
	private final String m_name;

	StdConnection(String name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}
}
