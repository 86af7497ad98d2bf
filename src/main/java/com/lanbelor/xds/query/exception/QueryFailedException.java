package com.lanbelor.xds.query.exception;

/**
 * Exception thrown if a query failed on the registry side
 * 
 *
 */
public class QueryFailedException extends Exception
{

	/**
	 * Fixed stream ID: changing it makes instances serialized with the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 8100754827814949064L;


	/**
	 * @param message message
	 */
	public QueryFailedException(String message)
	{
		// Only a message: a registry-side failure is reported as text with no cause.
		super(message);
	}
	
		
}
