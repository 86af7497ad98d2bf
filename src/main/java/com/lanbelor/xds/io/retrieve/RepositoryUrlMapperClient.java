package com.lanbelor.xds.io.retrieve;

import com.lanbelor.configuration.xds.manager.XdsRepositoryManager;
import com.lanbelor.configuration.xds.dataobjects.XdsRepository;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.Properties;

/**
 * Gives the repository URL mapper that keeps its mapping in the file
 * RepositoryUniqueIDMapping.properties of the working directory (&lt;uid&gt;=URL, &lt;uid&gt;.ssl=SSL
 * URL); a unique id the file does not hold yet is looked up among the XDS repositories of the
 * configuration directory (XdsRepositoryManager) and added to the file.
 */
public class RepositoryUrlMapperClient
{
	public static final String MAPPING_FILE = "RepositoryUniqueIDMapping.properties";

	private static final RepositoryUrlMapperClient instance = new RepositoryUrlMapperClient();

	public static RepositoryUrlMapperClient getInstance()
	{
		return instance;
	}

	public RepositoryUrlMapper getRepositoryUrlMapper()
	{
		return this::map;
	}

	private synchronized String[] map(String uid) throws RepositoryUniqueIdMappingAccessException, RepositoryUniqueIdMappingException
	{
		File file = new File(MAPPING_FILE);
		Properties mapping = new Properties();
		try {
			if (file.exists()) {
				try (InputStream in = new FileInputStream(file)) {
					mapping.load(in);
				}
			}
			if (!mapping.containsKey(uid)) {
				XdsRepository repository = new XdsRepositoryManager().getDeviceForUniqueID(uid);
				if (repository == null) {
					throw new RepositoryUniqueIdMappingException("No repository with unique id " + uid);
				}
				mapping.setProperty(uid, Objects.toString(repository.getRetrieveDocumentSetUrl(), ""));
				mapping.setProperty(uid + ".ssl", Objects.toString(repository.getRetrieveDocumentSetSSLUrl(), ""));
				try (OutputStream out = new FileOutputStream(file)) {
					mapping.store(out, "Repository unique id = Retrieve Document Set URL");
				}
			}
		}
		catch (RepositoryUniqueIdMappingException e) {
			throw e;
		}
		catch (Exception e) {
			throw new RepositoryUniqueIdMappingAccessException(e.toString());
		}
		String ssl = mapping.getProperty(uid + ".ssl", "");
		return new String[] {mapping.getProperty(uid), ssl.isEmpty() ? null : ssl};
	}
}
