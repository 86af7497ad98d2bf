package com.lanbelor.xml.exception;

/**
 * Thrown by XmlValidator when the schemas cannot be read.
 */
public class XmlSchemaException extends Exception
{
	private static final long serialVersionUID = 1L;

	public XmlSchemaException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
