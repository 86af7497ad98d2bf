package com.lanbelor.xds.io.retrieve;

import com.lanbelor.configuration.xds.manager.XdsRepositoryManager;
import com.lanbelor.configuration.xds.dataobjects.XdsRepository;

/**
 * Gives the repository URL mapper of the configuration directory (the XDS repositories of
 * XdsRepositoryManager).
 */
public class RepositoryUrlMapperClient
{
	private static final RepositoryUrlMapperClient instance = new RepositoryUrlMapperClient();

	public static RepositoryUrlMapperClient getInstance()
	{
		return instance;
	}

	public RepositoryUrlMapper getRepositoryUrlMapper()
	{
		return uid -> {
			XdsRepository repository;
			try {
				repository = new XdsRepositoryManager().getDeviceForUniqueID(uid);
			}
			catch (Exception e) {
				throw new RepositoryUniqueIdMappingAccessException(e.getMessage());
			}
			if (repository == null) {
				throw new RepositoryUniqueIdMappingException("No repository with unique id " + uid);
			}
			return new String[] {repository.getRetrieveDocumentSetUrl(), repository.getRetrieveDocumentSetSSLUrl()};
		};
	}
}
