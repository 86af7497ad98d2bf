/*
 * Reruns the inherited SSL SOAP 1.1 tests against a registry and repository whose URLs come from
 * junit.properties, using a consumer with a PKCS#12 private keystore and a JKS truststore. The
 * endpoint is static and shared, and queryWrongRegistry and queryNoneExistingRegistry overwrite
 * it, so setUp rebuilds it before every test. The four tests here each expect a specific
 * exception: for a missing endpoint, missing status arguments, the wrong service and a request
 * that cannot be sent.
 */
package com.lanbelor.xds.query.junit;

import com.lanbelor.configuration.xds.dataobjects.XdsConsumer;
import com.lanbelor.xds.io.XdsB11Endpoint;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.query.exception.MissingQueryArgumentException;
import com.lanbelor.xds.query.exception.QueryCreationException;
import com.lanbelor.xds.query.exception.QueryFailedException;
import com.lanbelor.xds.query.exception.ResultParserException;
import com.lanbelor.xds.query.exception.SoapRequestException;
import com.lanbelor.xds.query.stored.XdsStoredQuery;

import java.io.File;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.DOMException;

/**
 * Test the connection using SSL two-way authentication to normal SOAP11 port type endpoint.
 */
public class SpiritXdsStoredQueryWsdlSoap11SSLTest extends NistXdsStoredQueryWsdlSoap11SSLTest {
	/**
	 * Shared by the whole class hierarchy; subclasses load their own keystores into it in their
	 * class setup.
	 */
	protected static XdsConsumer ssl_consumer = null;
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		Properties properties = readJUnitProperties("junit.properties");
		repository_ssl_url = properties.getProperty("spirit.repository.b.ssl.url");
		registry_ssl_url = properties.getProperty("spirit.registry.b.ssl.url");
		
		// Set here for the class and again in setUp before each test, which is the value the tests
		// use.
		endpoint = new XdsB11Endpoint(registry_ssl_url, null);
		ssl_consumer = new XdsConsumer("TestConsumer");
		ssl_consumer.setXdsPrivateKeystore(getBytes(getInputStream("testData/cert/spirit/SpiritKeystore.p12")));
		ssl_consumer.setXdsPrivateKeystorePassword("secret");
		ssl_consumer.setXdsTrustedKeystore(getBytes(getInputStream("testData/cert/spirit/SpiritTruststore.jks")));
		ssl_consumer.setXdsTrustedKeystorePassword("passwd");
	}

	@Override
	@Before
	public void setUp() throws Exception {
		endpoint = new XdsB11Endpoint(registry_ssl_url, null);
		createQuery(ssl_consumer);
	}
	
	@AfterClass
	public static void tearDownAfterClass() {
		// Runs once after all tests and removes this mapping file from the working directory; the
		// result of delete is ignored, so a missing file is not an error.
		new File("RepositoryUniqueIDMapping.properties").delete();
	}
	
	@Test(expected = QueryFailedException.class)
	public void queryMissingUrls() throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException {
		XdsStoredQuery query = getXdsQuery("MissingUrl");
		// With no SOAP endpoint on the query, the call must end in QueryFailedException.
		query.setSoapEndpoint(null);
		query.getAllForPatient(createAuditParameter("1"), "1", Identifier.Status_All, Identifier.Status_All, Identifier.Status_All, null, null, false);	
	}
	
	@Test(expected = MissingQueryArgumentException.class)
	public void missingQueryAttribute() throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException {
		XdsStoredQuery query = getXdsQuery("QueryAttribute");
		// Passes null for the three status arguments that the other tests set to
		// Identifier.Status_All, which must raise MissingQueryArgumentException.
		query.getAllForPatient(createAuditParameter("1"), "1", null, null, null, null, null, false);	
	}
	
	@Test(expected = QueryFailedException.class)
	public void queryWrongRegistry() throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException {
		// Sends a registry query to the repository URL with no consumer, expecting
		// QueryFailedException.
		endpoint = new XdsB11Endpoint(repository_ssl_url, null);
		createQuery(null);
		XdsStoredQuery query = getXdsQuery("WrongRegistry");
		query.getAllForPatient(createAuditParameter("1"), "1", Identifier.Status_All, Identifier.Status_All, Identifier.Status_All, null, null, false);	
	}
	
	@Test(expected = SoapRequestException.class)
	public void queryNoneExistingRegistry() throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException {
		// Points at a local port over HTTPS; the request itself must fail, giving
		// SoapRequestException.
		endpoint = new XdsB11Endpoint("https://localhost:1111/XDS/registry", null);
		createQuery(null);
		XdsStoredQuery query = getXdsQuery("NoneExistingRegistry");
		query.getAllForPatient(createAuditParameter("1"), "1", Identifier.Status_All, Identifier.Status_All, Identifier.Status_All, null, null, false);	
	}
}
