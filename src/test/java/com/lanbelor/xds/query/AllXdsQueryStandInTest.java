package com.lanbelor.xds.query;

import com.lanbelor.configuration.xds.dataobjects.XdsConsumer;
import com.lanbelor.configuration.xds.manager.XdsRepositoryManager;
import com.lanbelor.junit.TestTools;
import com.lanbelor.ldap.LdapConfigStore;
import com.lanbelor.xds.query.junit.suites.AllXdsQueryTests;
import com.lanbelor.xds.ssl.XdsSSLSocketSetup;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.Suite;

import standin.DirectoryStandIn;
import standin.XdsStandIn;

/**
 * AllXdsQueryTests against the XDS stand-in, in a JVM whose hosts file points the host names of
 * the tests at 127.0.0.1. The directory holds the repositories that the retrieves look up. The
 * suite's query object keeps the consumer of its first test, so the key stores of its SSL tests
 * are installed here.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses(AllXdsQueryTests.class)
public class AllXdsQueryStandInTest
{
	@BeforeClass
	public static void startStandIns() throws Exception
	{
		DirectoryStandIn.start();
		XdsStandIn.start();
		LdapConfigStore.write("cn=repository," + XdsRepositoryManager.REPOSITORIES, LdapConfigStore.attributes("device", "cn", "repository",
				"xdsRepositoryUniqueId", "1.3.6.1.4.1.21367.2008.1.2.701", "xdsRetrieveDocumentSetUrl", "http://127.0.0.1:9080/XDS/repository",
				"xdsRetrieveDocumentSetSSLUrl", "https://127.0.0.1:9443/XDS/repository"));
		LdapConfigStore.write("cn=imaging," + XdsRepositoryManager.REPOSITORIES, LdapConfigStore.attributes("device", "cn", "imaging",
				"xdsRepositoryUniqueId", "1.2.3.4.5", "xdsRetrieveImagingDocumentSetUrl", "http://127.0.0.1:8080/XDSI/source"));
		XdsConsumer consumer = new XdsConsumer("TestConsumer");
		consumer.setXdsPrivateKeystore(TestTools.getBytes(TestTools.getInputStream("testData/cert/spirit/SpiritKeystore.p12")));
		consumer.setXdsPrivateKeystorePassword("secret");
		consumer.setXdsTrustedKeystore(TestTools.getBytes(TestTools.getInputStream("testData/cert/spirit/SpiritTruststore.jks")));
		consumer.setXdsTrustedKeystorePassword("passwd");
		XdsSSLSocketSetup.getInstance().setupSSL(consumer);
	}
}
