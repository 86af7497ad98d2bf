/*
 * Stand-in for the configuration directory server: an in-memory LDAP server (UnboundID) on 127.0.0.1,
 * without schema checks, holding the base entry of LdapConfigStore. Its content lives as long as the process.
 */
package standin;

import com.lanbelor.ldap.LdapConfigStore;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.net.URI;

public class DirectoryStandIn
{
	private static InMemoryDirectoryServer running;

	/**
	 * Starts the server on the port of the ldap.url setting, once per JVM.
	 */
	public static synchronized InMemoryDirectoryServer start() throws Exception
	{
		if (running != null) {
			return running;
		}
		String base = LdapConfigStore.getBaseDN();
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(base);
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(),
				URI.create(LdapConfigStore.getUrl()).getPort(), null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.add("dn: " + base, "objectClass: top", "objectClass: domain", "dc: " + base.replaceAll("^dc=([^,]*).*", "$1"));
		server.startListening();
		return running = server;
	}

	public static void main(String[] args) throws Exception
	{
		start();
		System.out.println("Directory stand-in listening on " + LdapConfigStore.getUrl() + "/" + LdapConfigStore.getBaseDN());
		Thread.currentThread().join();
	}
}
