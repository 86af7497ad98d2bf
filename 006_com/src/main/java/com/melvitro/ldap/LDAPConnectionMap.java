package com.melvitro.ldap;

import com.lanbelor.ldap.LdapConfigStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives each session its LDAP connections: to the base, to the home organisation and to the login organisation.
 * The base DN is the one of the configuration directory (LdapConfigStore); the organisations' entries below it
 * come from the settings in ldap.properties.
 */
public class LDAPConnectionMap
{

	private static final LDAPConnectionMap instance = new LDAPConnectionMap();

	private final Properties settings = new Properties();

	private final Map<String, LDAPConnection[]> connections = new ConcurrentHashMap<String, LDAPConnection[]>();

	private LDAPConnectionMap()
	{
		try (InputStream in = LDAPConnectionMap.class.getResourceAsStream("ldap.properties"))
		{
			settings.load(in);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("ldap.properties not readable", e);
		}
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
		return connections.computeIfAbsent(jsessionId, id -> new LDAPConnection[] { connect("base"),
				connect("homeOrganisation"), connect("loginOrganisation") });
	}

	private LDAPConnection connect(String name)
	{
		String base = LdapConfigStore.getBaseDN();
		return new LDAPConnection(name.equals("base") ? base : settings.getProperty(name + ".rdn") + "," + base);
	}

}
