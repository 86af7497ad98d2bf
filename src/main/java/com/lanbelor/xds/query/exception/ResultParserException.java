package com.lanbelor.xds.query.exception;

/**
 * Exception thrown if a result cannot be parsed into metadata 
 * 
 *
 */
public class ResultParserException extends Exception
{

	/**
	 * Fixed stream ID: changing it makes instances serialized with the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 861428080067594370L;


	/**
	 * @param exception message
	 */
	public ResultParserException(String exception)
	{
		// Use when the parse problem was found by this code and not by a thrown exception.
		super(exception);
	}
	
	/**
	 * @param exception message
	 * @param throwable cause
	 */
	public ResultParserException(String exception, Throwable throwable)
	{
		// Use when a parser exception caused the failure, so the cause chain is kept.
		super(exception, throwable);
	}
	
	
	
		
}
