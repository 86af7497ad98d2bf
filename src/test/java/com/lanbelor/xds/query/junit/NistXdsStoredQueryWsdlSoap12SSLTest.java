/*
 * Reruns the inherited SSL tests over SOAP 1.2 by replacing the shared endpoint before each query
 * is built.
 */
package com.lanbelor.xds.query.junit;

import com.lanbelor.xds.io.XdsB12Endpoint;

import org.junit.Before;

/**
 * JUnit test class
 * 
 *
 */
public class NistXdsStoredQueryWsdlSoap12SSLTest extends NistXdsStoredQueryWsdlSoap11SSLTest
{


	/**
	 * Sets up query
	 */
	@Override
	@Before
	public void setUp()
		throws Exception
	{
		endpoint = new XdsB12Endpoint(registry_ssl_url, null);
		createQuery(ssl_consumer);
	}
	
}
