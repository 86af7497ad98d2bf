package com.lanbelor.xml.exception;

/**
 * Thrown by XmlValidator when a document does not match the schemas.
 */
public class XmlValidationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public XmlValidationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
