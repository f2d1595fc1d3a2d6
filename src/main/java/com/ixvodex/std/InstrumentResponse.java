package com.ixvodex.std;

// One reply line from the instrument. A reply that starts with "ERR" is an error, and its text
// is what the user is shown.
public class InstrumentResponse
{
	private final String m_response;

	InstrumentResponse(String response)
	{
		m_response = response;
	}

	public boolean isError()
	{
		return m_response.startsWith("ERR");
	}

	public String getResponse()
	{
		return m_response;
	}
}
