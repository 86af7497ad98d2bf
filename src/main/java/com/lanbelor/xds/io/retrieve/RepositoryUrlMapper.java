package com.lanbelor.xds.io.retrieve;

/**
 * Maps the unique id of an XDS repository to the URLs of its Retrieve Document Set service.
 */
public interface RepositoryUrlMapper
{
	/**
	 * @return the plain URL at index 0 and the SSL URL (or null) at index 1
	 */
	String[] getRepositoryURLForRepositoryUniqueID(String repositoryUniqueId)
			throws RepositoryUniqueIdMappingAccessException, RepositoryUniqueIdMappingException;
}
