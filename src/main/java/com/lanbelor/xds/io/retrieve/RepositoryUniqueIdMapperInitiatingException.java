package com.lanbelor.xds.io.retrieve;

/**
 * The repository URL mapper cannot be set up.
 */
public class RepositoryUniqueIdMapperInitiatingException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RepositoryUniqueIdMapperInitiatingException(String message)
	{
		super(message);
	}
}
