package com.lanbelor.soap.exception;

/**
 * The server answered with an HTTP error and no SOAP envelope.
 */
public class SoapFaultException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SoapFaultException(String message)
	{
		super(message);
	}
}
