package com.lanbelor.xds.io.retrieve;

/**
 * The repository URL mapping cannot be read.
 */
public class RepositoryUniqueIdMappingAccessException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RepositoryUniqueIdMappingAccessException(String message)
	{
		super(message);
	}
}
