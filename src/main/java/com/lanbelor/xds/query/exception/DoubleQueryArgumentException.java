package com.lanbelor.xds.query.exception;

/**
 * Exception thrown if a query will be created, but the query argument had to be given twice as query parameter and soap parameter
 * 
 *
 */
public class DoubleQueryArgumentException extends Exception
{

	/**
	 * Fixed stream ID: changing it makes instances serialized with the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 3690880277686887236L;

	
	/**
	 * @param exception message
	 */
	public DoubleQueryArgumentException(String exception)
	{
		// The message is passed to Exception unchanged; this type carries no cause.
		super(exception);
	}
	
		
}
