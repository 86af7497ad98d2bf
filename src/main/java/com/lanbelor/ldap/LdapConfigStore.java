package com.lanbelor.ldap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * The configuration directory, reached through JNDI (LDAP). Entries are named relative to the base DN,
 * e.g. "cn=SpiritXDSRegistry,ou=HL7 Devices". Settings (system properties): ldap.url (default
 * ldap://127.0.0.1:10389) and ldap.base (default dc=spirit,dc=example).
 */
public class LdapConfigStore
{
	public static String getUrl()
	{
		return System.getProperty("ldap.url", "ldap://127.0.0.1:10389");
	}

	public static String getBaseDN()
	{
		return System.getProperty("ldap.base", "dc=spirit,dc=example");
	}

	public static DirContext connect() throws NamingException
	{
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, getUrl() + "/" + getBaseDN());
		return new InitialDirContext(env);
	}

	/**
	 * @return the attributes of the entry, or null if there is none
	 */
	public static Attributes read(String name) throws NamingException
	{
		DirContext ctx = connect();
		try {
			return ctx.getAttributes(name);
		}
		catch (NameNotFoundException e) {
			return null;
		}
		finally {
			ctx.close();
		}
	}

	public static boolean exists(String name) throws NamingException
	{
		return read(name) != null;
	}

	/**
	 * Creates the entry, or replaces its attributes; missing parent entries are created as
	 * organizational units.
	 */
	public static void write(String name, Attributes attributes) throws NamingException
	{
		DirContext ctx = connect();
		try {
			String[] rdns = name.split("(?<!\\\\),");
			for (int i = rdns.length - 1; i > 0; i--) {
				String parent = String.join(",", Arrays.copyOfRange(rdns, i, rdns.length));
				try {
					ctx.getAttributes(parent);
				}
				catch (NameNotFoundException e) {
					BasicAttributes ou = new BasicAttributes("objectClass", "organizationalUnit", true);
					ctx.createSubcontext(parent, ou).close();
				}
			}
			try {
				ctx.getAttributes(name);
				ctx.modifyAttributes(name, DirContext.REPLACE_ATTRIBUTE, attributes);
			}
			catch (NameNotFoundException e) {
				ctx.createSubcontext(name, attributes).close();
			}
		}
		finally {
			ctx.close();
		}
	}

	/**
	 * @return the names (relative to the base DN) of the entries directly below name
	 */
	public static List<String> children(String name) throws NamingException
	{
		List<String> list = new ArrayList<String>();
		DirContext ctx = connect();
		try {
			NamingEnumeration<NameClassPair> e = ctx.list(name);
			while (e.hasMore()) {
				list.add(e.next().getName() + "," + name);
			}
		}
		catch (NameNotFoundException e) {
			// no such entry: no children
		}
		finally {
			ctx.close();
		}
		return list;
	}

	/**
	 * Deletes the entry with all entries below it.
	 */
	public static void delete(String name) throws NamingException
	{
		for (String child : children(name)) {
			delete(child);
		}
		DirContext ctx = connect();
		try {
			ctx.destroySubcontext(name);
		}
		finally {
			ctx.close();
		}
	}

	public static String get(Attributes attributes, String id) throws NamingException
	{
		Attribute a = attributes.get(id);
		return a == null ? null : (String) a.get();
	}

	public static String[] getAll(Attributes attributes, String id) throws NamingException
	{
		Attribute a = attributes.get(id);
		if (a == null) {
			return new String[0];
		}
		String[] values = new String[a.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = (String) a.get(i);
		}
		return values;
	}

	/**
	 * @return a new attribute set with the object class and the given id/value pairs; null values and
	 *         empty arrays are left out, an array gives a multi-valued attribute
	 */
	public static Attributes attributes(String objectClass, Object... idValues)
	{
		BasicAttributes attributes = new BasicAttributes("objectClass", objectClass, true);
		for (int i = 0; i + 1 < idValues.length; i += 2) {
			Object value = idValues[i + 1];
			if (value instanceof Object[]) {
				BasicAttribute a = new BasicAttribute((String) idValues[i]);
				for (Object v : (Object[]) value) {
					a.add(String.valueOf(v));
				}
				if (a.size() > 0) {
					attributes.put(a);
				}
			}
			else if (value != null) {
				attributes.put((String) idValues[i], String.valueOf(value));
			}
		}
		return attributes;
	}
}
