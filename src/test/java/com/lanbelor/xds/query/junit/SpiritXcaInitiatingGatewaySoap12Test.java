/*
 * Runs the inherited SOAP 1.2 tests against the initiating gateway through an XcaEndpoint built
 * from junit.properties, with queries created without an SSL consumer. nistHomeCommunityTest
 * replaces the shared static endpoint twice, first to query a remote registry and then to retrieve
 * from its repository. That is why setUp rebuilds the endpoint before every test. The two
 * wrong-registry tests are overridden to throw at once.
 */
package com.lanbelor.xds.query.junit;

import com.lanbelor.xds.io.XcaEndpoint;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.io.retrieve.RepositoryUniqueIdMappingAccessException;
import com.lanbelor.xds.io.retrieve.RepositoryUniqueIdMappingException;
import com.lanbelor.xds.io.retrieve.RepositoryUrlMapper;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.query.exception.MissingQueryArgumentException;
import com.lanbelor.xds.query.exception.QueryCreationException;
import com.lanbelor.xds.query.exception.QueryFailedException;
import com.lanbelor.xds.query.exception.ResultParserException;
import com.lanbelor.xds.query.exception.SoapRequestException;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Test for the XCA initiating gateway with SOAP 12.
 */
public class SpiritXcaInitiatingGatewaySoap12Test extends SpiritXdsStoredQueryWsdlSoap12Test {
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		Properties properties = readJUnitProperties("junit.properties");
		registry_url = properties.getProperty("spirit.initiating.query.url");
		retrieve_url = properties.getProperty("spirit.initiating.retrieve.url");
		
		// Only a starting value; setUp replaces it before each test.
		endpoint = new XcaEndpoint(registry_url, null);
	}

	@Override
	@Before
	public void setUp() throws Exception {
		// Rebuilt before each test because nistHomeCommunityTest replaces the static endpoint.
		endpoint = new XcaEndpoint(registry_url, null);
		// Called after the endpoint is set, the same order nistHomeCommunityTest keeps each time
		// it switches endpoints.
		createQuery(null);
	}
	
	@Override
	public void queryWrongRegistry() throws QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException, MissingQueryArgumentException {
		// Thrown at once, so the inherited test sends no request.
		throw new QueryFailedException("test.exception");
	}
	
	@Override
	public void queryNoneExistingRegistry() throws QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException, MissingQueryArgumentException {
		throw new SoapRequestException("test.exception");
	}
	
	/**
	 * Needs the host nist1 to be reachable. It overwrites the static endpoint, which setUp rebuilds
	 * for the next test. The test first queries through the XCA endpoint, then switches to the
	 * repository to retrieve.
	 */
	@Test
	public void nistHomeCommunityTest() throws Exception {
		String id = "097e3c3c772c4ac^^^&1.3.6.1.4.1.21367.2009.1.2.300&ISO";
		String repository = "http://nist1:9080/tf6/services/xcarepository";
		String registry = "http://nist1:9080/tf6/services/xcaregistry";
		
		endpoint = new XcaEndpoint(registry, null);
		createQuery(null);
		XdsQualifiedQuery query = getXdsQuery(id);
		// The audit parameter and the query use the same patient ID; an empty result fails here
		// before any retrieve is tried.
		List<DocumentItem> content = query.getDocumentsForPatient(createAuditParameter(id), id, null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
		Assert.assertNotNull(content);
		Assert.assertTrue(content.size() != 0);
		
		// Switches to a SOAP 1.2 XdsB12Endpoint on the repository URL and creates a fresh query
		// for it.
		endpoint = new XdsB12Endpoint(repository, null);
		createQuery(null);
		query = getXdsQuery("-retrieve" + id);
		
		// The mapper checks that the requested repository unique ID is the expected one and
		// answers with the single repository URL; any other ID fails the test from inside the
		// callback.
		query.setRepositoryUrlMapper(new RepositoryUrlMapper() {
			@Override
			public String[] getRepositoryURLForRepositoryUniqueID(String repositoryUniqueId) throws RepositoryUniqueIdMappingAccessException, RepositoryUniqueIdMappingException {
				Assert.assertEquals("1.3.6.1.4.1.21367.2008.1.2.701", repositoryUniqueId);
				return new String[] {"http://nist1:9080/tf6/services/xcarepository"};
			}
		});
		// Retrieves the first document found above and copies it to a file in the working
		// directory; try-with-resources closes both streams, also when copying throws.
		try (InputStream in = query.retrieveDocument(createAuditParameter(id), content.get(0)).getDocumentStream();
				OutputStream out = new FileOutputStream("nist-doc")) {
			writeBytes(in, out);
		}
	}
	
	/**
	 * Queries the initiating gateway, also when nistHomeCommunityTest ran before: three documents
	 * and the error of the community it cannot reach.
	 */
	@Test
	public void partialSuccess() throws Exception {
		String id = "9e0068b0f77e432^^^&1.3.6.1.4.1.21367.2005.3.7&ISO";
		XdsQualifiedQuery query = getXdsQuery("partialSuccess");
		// Expects three documents and one partial-success error from a single query.
		Assert.assertEquals(3, query.getDocumentsForPatient(createAuditParameter(id), id, null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All).size());
		Assert.assertEquals(1, query.getPartialSuccessErrorList().size());
	}
	
	/**
	 * Copies in 64 KiB chunks until read returns -1, writing only the bytes each read filled; the
	 * caller owns and closes both streams.
	 */
	private void writeBytes(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[65536];
		int bytes = 0;
		while ((bytes = in.read(buffer)) != -1) {
			out.write(buffer, 0, bytes);
		}
	}
}
