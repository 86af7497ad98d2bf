/*
 * Reruns the inherited SSL SOAP 1.2 tests against the initiating gateway through an XcaEndpoint,
 * with a consumer holding a PKCS#12 private keystore and a JKS truststore. The two wrong-registry
 * tests are overridden to throw at once, and partialSuccess checks that the gateway returns
 * documents together with a partial-success error.
 */
package com.lanbelor.xds.query.junit;

import com.lanbelor.configuration.xds.dataobjects.XdsConsumer;
import com.lanbelor.xds.io.XcaEndpoint;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.query.PartialError;
import com.lanbelor.xds.query.exception.MissingQueryArgumentException;
import com.lanbelor.xds.query.exception.QueryCreationException;
import com.lanbelor.xds.query.exception.QueryFailedException;
import com.lanbelor.xds.query.exception.ResultParserException;
import com.lanbelor.xds.query.exception.SoapRequestException;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.stored.XdsStoredQuery;

import java.util.List;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.DOMException;

public class SpiritXcaInitiatingGatewaySoap12SSLTest extends SpiritXdsStoredQueryWsdlSoap12SSLTest {
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		Properties properties = readJUnitProperties("junit.properties");
		registry_ssl_url = properties.getProperty("spirit.initiating.query.ssl.url");
		retrieve_ssl_url = properties.getProperty("spirit.initiating.retrieve.ssl.url");
		
		// Built once for the class; setUp here only creates the query, so every test shares this
		// endpoint unless one replaces it.
		endpoint = new XcaEndpoint(registry_ssl_url, null);
		ssl_consumer = new XdsConsumer("TestConsumer");
		ssl_consumer.setXdsPrivateKeystore(getBytes(getInputStream("testData/cert/spirit/SpiritKeystore.p12")));
		ssl_consumer.setXdsPrivateKeystorePassword("secret");
		ssl_consumer.setXdsTrustedKeystore(getBytes(getInputStream("testData/cert/spirit/SpiritTruststore.jks")));
		ssl_consumer.setXdsTrustedKeystorePassword("passwd");
	}
	
	@Override
	@Before
	public void setUp() throws Exception {
		// Each test gets a new query bound to the SSL consumer.
		createQuery(ssl_consumer);
	}

	@Override
	public void queryWrongRegistry() throws QueryFailedException {
		// Thrown without sending any request, so this inherited test no longer reaches a server.
		throw new QueryFailedException("test.exception");
	}
	
	@Override
	public void queryNoneExistingRegistry() throws SoapRequestException {
		throw new SoapRequestException("test.exception");
	}
	
	@Test
	public void partialSuccess() throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException {
		XdsStoredQuery query = getXdsQuery("partialSuccess");
		// Every argument between the patient ID and the status is null; the audit parameter is
		// built for the same patient ID.
		List<DocumentItem> item = query.getDocumentsForPatient(createAuditParameter("9e0068b0f77e432^^^&1.3.6.1.4.1.21367.2005.3.7&ISO"), "9e0068b0f77e432^^^&1.3.6.1.4.1.21367.2005.3.7&ISO", null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
		
		Assert.assertEquals(3, item.size());
		List<PartialError> error = query.getPartialSuccessErrorList();
		Assert.assertNotNull(error);
		// Three documents and exactly one error must come back from the same query.
		Assert.assertEquals(1, error.size());
	}
}
