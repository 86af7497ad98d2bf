/*
 * Reruns the inherited SSL SOAP 1.1 tests against the initiating gateway: query and retrieve URLs
 * come from the initiating-gateway properties, the repository URL stays on repository b, and the
 * consumer carries a PKCS#12 private keystore and a JKS truststore.
 */
package com.lanbelor.xds.query.junit;

import com.lanbelor.configuration.xds.dataobjects.XdsConsumer;

import java.util.Properties;

import org.junit.BeforeClass;

/**
 * Test the connection using SSL two-way authentication to an XCA initiating gateway using SOAP 11.
 */
public class SpiritXcaInitiatingGatewaySoap11SSLTest extends SpiritXdsStoredQueryWsdlSoap11SSLTest {
	/**
	 * Shadows the parent's static method of the same name, so JUnit runs only this one; the
	 * endpoint is built later by the inherited setUp.
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		Properties properties = readJUnitProperties("junit.properties");
		registry_ssl_url = properties.getProperty("spirit.initiating.query.ssl.url");
		retrieve_ssl_url = properties.getProperty("spirit.initiating.retrieve.ssl.url");
		repository_ssl_url = properties.getProperty("spirit.repository.b.ssl.url");
		
		ssl_consumer = new XdsConsumer("TestConsumer");
		ssl_consumer.setXdsPrivateKeystore(getBytes(getInputStream("testData/cert/spirit/SpiritKeystore.p12")));
		ssl_consumer.setXdsPrivateKeystorePassword("secret");
		ssl_consumer.setXdsTrustedKeystore(getBytes(getInputStream("testData/cert/spirit/SpiritTruststore.jks")));
		ssl_consumer.setXdsTrustedKeystorePassword("passwd");
	}
}
