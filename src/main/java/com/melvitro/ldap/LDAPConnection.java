package com.melvitro.ldap;

/**
 * An LDAP connection of a session, working below its base DN.
 */
public class LDAPConnection
{

	private final String baseDN;

	public LDAPConnection(String baseDN)
	{
		this.baseDN = baseDN;
	}

	public String getActualBaseDN()
	{
		return baseDN;
	}

}
