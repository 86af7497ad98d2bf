package com.lanbelor.configuration.xds.actor;

import com.lanbelor.configuration.xds.dataobjects.XdsConsumer;
import com.lanbelor.ldap.LdapConfigStore;
import com.lanbelor.ldap.exception.ConcurrentModificationException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;

/**
 * Reads an XDS consumer device from the configuration directory: the entry cn=&lt;name&gt;,ou=XDS
 * Consumers with the attributes xdsWriteAudit (TRUE/FALSE), xdsPrivateKeystore and
 * xdsTrustedKeystore (paths of key store files) and their passwords.
 */
public class XdsConsumerCreator
{
	public static final String CONSUMERS = "ou=XDS Consumers";

	/**
	 * @param deviceName the device, or null for the device "default"
	 * @throws NameNotFoundException if the directory has no such device
	 * @throws IOException if a key store file cannot be read
	 */
	public XdsConsumer config(String deviceName) throws NamingException, IOException, ConcurrentModificationException
	{
		String name = deviceName != null ? deviceName : "default";
		Attributes a = LdapConfigStore.read("cn=" + name + "," + CONSUMERS);
		if (a == null) {
			throw new NameNotFoundException("No XDS consumer " + name + " in " + CONSUMERS);
		}
		XdsConsumer consumer = new XdsConsumer(name);
		consumer.setWriteAudit("TRUE".equalsIgnoreCase(LdapConfigStore.get(a, "xdsWriteAudit")));
		String keystore = LdapConfigStore.get(a, "xdsPrivateKeystore");
		if (keystore != null) {
			consumer.setXdsPrivateKeystore(Files.readAllBytes(Paths.get(keystore)));
			consumer.setXdsPrivateKeystorePassword(LdapConfigStore.get(a, "xdsPrivateKeystorePassword"));
		}
		String truststore = LdapConfigStore.get(a, "xdsTrustedKeystore");
		if (truststore != null) {
			consumer.setXdsTrustedKeystore(Files.readAllBytes(Paths.get(truststore)));
			consumer.setXdsTrustedKeystorePassword(LdapConfigStore.get(a, "xdsTrustedKeystorePassword"));
		}
		return consumer;
	}
}
