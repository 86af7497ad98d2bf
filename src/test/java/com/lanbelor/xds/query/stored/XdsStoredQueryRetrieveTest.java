package com.lanbelor.xds.query.stored;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lanbelor.configuration.xds.dataobjects.XdsConsumer;
import com.lanbelor.junit.TestTools;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB11Endpoint;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.query.exception.SoapRequestException;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.XdsStandIn;

public class XdsStoredQueryRetrieveTest
{
	private static final String PATIENT = "097e3c3c772c4ac^^^&1.3.6.1.4.1.21367.2009.1.2.300&ISO";

	@BeforeClass
	public static void startStandIns() throws Exception
	{
		XdsStandIn.start();
	}

	/**
	 * The HTTPS endpoint asks for the client's certificate: a consumer with only a trust store is
	 * refused, one with the key store of its certificate gets its answer.
	 */
	@Test
	public void clientAuthentication() throws Exception
	{
		XdsConsumer consumer = new XdsConsumer("ssl");
		consumer.setXdsTrustedKeystore(TestTools.getBytes(TestTools.getInputStream("testData/cert/spirit/SpiritTruststore.jks")));
		consumer.setXdsTrustedKeystorePassword("passwd");
		XdsAuditParameter audit = new XdsAuditParameter("u1", "User", "org", PATIENT);
		XdsB11Endpoint registry = new XdsB11Endpoint("https://127.0.0.1:9443/XDS/registry", null);
		try {
			query(consumer, registry).getDocumentsForPatient(audit, PATIENT, null, null, null, null, null, null, null,
					null, null, null, null, Identifier.Status_All);
			fail();
		}
		catch (SoapRequestException e) {
			// no client certificate
		}
		consumer.setXdsPrivateKeystore(TestTools.getBytes(TestTools.getInputStream("testData/cert/nist/keystore")));
		consumer.setXdsPrivateKeystorePassword("changeit");
		// This key store is not the one the trust store comes from. The handshake passes because
		// the endpoint accepts the certificate held in it.
		assertEquals(1, query(consumer, registry).getDocumentsForPatient(audit, PATIENT, null, null, null, null, null, null, null, null,
				null, null, null, Identifier.Status_All).size());
	}

	private static XdsStoredQuery query(XdsConsumer consumer, XdsB11Endpoint endpoint)
	{
		XdsStoredQuery query = new XdsStoredQuery(consumer);
		query.setSoapEndpoint(endpoint);
		return query;
	}
}
