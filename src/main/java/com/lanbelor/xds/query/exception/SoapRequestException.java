package com.lanbelor.xds.query.exception;

/**
 * Exception thrown if a soap request failed 
 * 
 *
 */
public class SoapRequestException extends Exception
{

	/**
	 * Fixed stream ID: changing it makes instances serialized with the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 4283085804589934828L;


	/**
	 * @param message message
	 */
	public SoapRequestException(String message)
	{
		// For failures detected without an underlying exception.
		super(message);
	}

	/**
	 * @param message message
	 * @param exception cause
	 */
	public SoapRequestException(String message, Throwable exception)
	{
		// For transport failures; the original exception is kept as cause.
		super(message, exception);
	}
	
	
		
}
