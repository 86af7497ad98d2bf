package com.lanbelor.xds.io.retrieve;

/**
 * No usable repository URL is mapped to a repository unique id.
 */
public class RepositoryUniqueIdMappingException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RepositoryUniqueIdMappingException(String message)
	{
		super(message);
	}
}
