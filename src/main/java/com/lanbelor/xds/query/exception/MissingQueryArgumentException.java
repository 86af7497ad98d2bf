package com.lanbelor.xds.query.exception;

/**
 * Exception thrown if a query will be created, but the query arguments are not as required
 * 
 *
 */
public class MissingQueryArgumentException extends Exception
{

	/**
	 * Fixed stream ID: changing it makes instances serialized with the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 6891067498203329271L;


	/**
	 * @param exception message
	 */
	public MissingQueryArgumentException(String exception)
	{
		// The message is passed to Exception unchanged; this type carries no cause.
		super(exception);
	}
	
		
}
