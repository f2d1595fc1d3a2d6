package com.ixvodex.std;

// Thrown when the instrument cannot be reached or the link to it fails.
@SuppressWarnings("serial")
public class InstrumentException extends Exception
{
	InstrumentException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
