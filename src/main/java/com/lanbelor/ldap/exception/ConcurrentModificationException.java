package com.lanbelor.ldap.exception;

/**
 * An entry of the configuration directory was changed by someone else while it was being written.
 */
public class ConcurrentModificationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ConcurrentModificationException(String message)
	{
		super(message);
	}
}
