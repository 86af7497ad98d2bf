package com.lanbelor.ldap.exception;

/**
 * An entry to be added to the configuration directory is there already, e.g. stored meanwhile by
 * another writer.
 */
public class ConcurrentModificationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ConcurrentModificationException(String message)
	{
		super(message);
	}
}
