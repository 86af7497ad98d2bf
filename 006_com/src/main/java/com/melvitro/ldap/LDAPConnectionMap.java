package com.melvitro.ldap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives each session its LDAP connections: to the base, to the home organisation and to the login organisation.
 * Their base DNs come from the settings in ldap.properties.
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
		return new LDAPConnection(settings.getProperty(name + ".baseDN"));
	}

}
