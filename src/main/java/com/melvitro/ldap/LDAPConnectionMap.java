package com.melvitro.ldap;

import com.lanbelor.ldap.LdapConfigStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives each session its LDAP connections: to the base, to the home organisation and to the login organisation.
 * The base DN is the one of the configuration directory (LdapConfigStore); both organisations are its entry o=home.
 */
public class LDAPConnectionMap
{

	private static final LDAPConnectionMap instance = new LDAPConnectionMap();

	private final Map<String, LDAPConnection[]> connections = new ConcurrentHashMap<String, LDAPConnection[]>();

	private LDAPConnectionMap()
	{
	}

	public static LDAPConnectionMap getInstance()
	{
		return instance;
	}

	public LDAPConnection getBaseConnection(String jsessionId)
	{
		return getConnections(jsessionId)[0];
	}

	public LDAPConnection getHomeOrganisationConnection(String jsessionId)
	{
		return getConnections(jsessionId)[1];
	}

	public LDAPConnection getLoginOrganisationConnection(String jsessionId)
	{
		return getConnections(jsessionId)[2];
	}

	private LDAPConnection[] getConnections(String jsessionId)
	{
		String base = LdapConfigStore.getBaseDN();
		return connections.computeIfAbsent(jsessionId, id -> new LDAPConnection[] { new LDAPConnection(base),
				new LDAPConnection("o=home," + base), new LDAPConnection("o=home," + base) });
	}

}
