package com.lanbelor.xds.query.exception;

/**
 * Exception thrown if a query cannot be created 
 * 
 *
 */
public class QueryCreationException extends Exception
{

	/**
	 * Fixed stream ID: changing it makes instances serialized with the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -4504189389416935967L;


	/**
	 * @param message message
	 * @param exception cause
	 */
	public QueryCreationException(String message, Throwable exception)
	{
		// Keeps the underlying failure as cause so its stack trace stays reachable.
		super(message, exception);
	}
	
		
}
