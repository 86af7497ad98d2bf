package com.lanbelor.configuration.xds.manager;

import com.lanbelor.configuration.xds.dataobjects.XdsRepository;
import com.lanbelor.ldap.LdapConfigStore;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

/**
 * Finds XDS repository devices in the configuration directory: the entries below ou=XDS
 * Repositories, with the attributes xdsRepositoryUniqueId, xdsRetrieveDocumentSetUrl,
 * xdsRetrieveDocumentSetSSLUrl, xdsRetrieveImagingDocumentSetUrl and xdsRetrieveImagingDocumentSetSSLUrl.
 */
public class XdsRepositoryManager
{
	public static final String REPOSITORIES = "ou=XDS Repositories";

	/**
	 * @return the repository with this unique id, or null
	 */
	public XdsRepository getDeviceForUniqueID(String repositoryUniqueId) throws NamingException
	{
		for (String name : LdapConfigStore.children(REPOSITORIES)) {
			Attributes a = LdapConfigStore.read(name);
			if (repositoryUniqueId.equals(LdapConfigStore.get(a, "xdsRepositoryUniqueId"))) {
				return new XdsRepository(LdapConfigStore.get(a, "xdsRetrieveDocumentSetUrl"),
						LdapConfigStore.get(a, "xdsRetrieveDocumentSetSSLUrl"), LdapConfigStore.get(a, "xdsRetrieveImagingDocumentSetUrl"),
						LdapConfigStore.get(a, "xdsRetrieveImagingDocumentSetSSLUrl"));
			}
		}
		return null;
	}
}
