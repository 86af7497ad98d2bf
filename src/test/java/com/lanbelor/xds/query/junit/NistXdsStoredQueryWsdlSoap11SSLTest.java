package com.lanbelor.xds.query.junit;

import com.lanbelor.configuration.xds.dataobjects.XdsConsumer;
import com.lanbelor.xds.io.XdsB11Endpoint;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.stored.XdsStoredQuery;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JUnit test class
 * 
 *
 */
public class NistXdsStoredQueryWsdlSoap11SSLTest extends NistXdsStoredQueryWsdlSoap11Test
{

	
	/** consumer using the nist keystore as private and trusted keystore */
	protected static XdsConsumer ssl_consumer = null;
	
	

	/**
	 * Set up before Class
	 * @throws Exception 
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception
	{
		
		
		// Static fields are shared with the parent class. They are set here so the SSL URL and
		// endpoint are in place before setUp calls createQuery.
		registry_ssl_url = readJUnitProperties("junit.properties").getProperty("nist.registry.b.ssl.url");
		endpoint = new XdsB11Endpoint(registry_ssl_url, null);

		// Gives the query keystores. The parent class passes null here and uses none.
		ssl_consumer = new XdsConsumer("TestConsumer");
		// The same keystore bytes serve as both the private and the trusted store.
		ssl_consumer.setXdsPrivateKeystore(getBytes(getInputStream("testData/cert/nist/keystore")));
		ssl_consumer.setXdsPrivateKeystorePassword("changeit");
		ssl_consumer.setXdsTrustedKeystore(getBytes(getInputStream("testData/cert/nist/keystore")));
		ssl_consumer.setXdsTrustedKeystorePassword("changeit");
		
	
	}

	/**
	 * Sets up query
	 */
	@Override
	@Before
	public void setUp()
		throws Exception
	{
		// Overrides the parent setUp so every inherited test runs with the SSL consumer.
		createQuery(ssl_consumer);
	}

	
	
	/**
	 * Retrieves a document
	 * @throws Exception 
	 */
	@Override
	@Test
	public void retrieveDocuments()
		throws Exception
	{
		XdsStoredQuery query = getXdsQuery("11936.12023");
		
		List<DocumentItem> item = query.getDocumentsForPatient(createAuditParameter(pat3), pat3, null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
		// pat3 is expected to have 6 documents; only the first is retrieved below.
		Assert.assertEquals(6, item.size());

		// retrieve URL separated from registry URL so that the registry url can be over https and the retrieve documents over ip
		if (retrieve_ssl_url != null)
			query.setSoapEndpoint(new XdsB11Endpoint(retrieve_ssl_url, null));
		
		// retrieve documents
		InputStream in = query.retrieveDocument(createAuditParameter(pat3), item.get(0)).getDocumentStream();
		// Retrieve fails here if the registry returned no stream for the first document.
		Assert.assertNotNull(in);
				
		try (in; OutputStream out = new FileOutputStream("WsdlRetrievedDocument"))
		{
			// 64 KiB chunks; read may return fewer bytes than the buffer size.
			byte[] buffer = new byte[65536];
			int bytes = 0;
			while ((bytes = in.read(buffer)) != -1)
			{
				// Writes only the bytes read, since the last chunk is usually partial.
				out.write(buffer, 0, bytes);
			}
		}

	}
	
	
	
	
}
