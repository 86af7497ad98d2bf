/*
 * Reruns the inherited non-SSL tests against the same registry URL, but with a SOAP 1.2 endpoint
 * and no consumer.
 */
package com.lanbelor.xds.query.junit;

import com.lanbelor.xds.io.XdsB12Endpoint;

import org.junit.Before;

/**
 * JUnit test class
 * 
 *
 */
public class NistXdsStoredQueryWsdlSoap12Test extends NistXdsStoredQueryWsdlSoap11Test
{


	/**
	 * Sets up query
	 */
	@Override
	@Before
	public void setUp()
		throws Exception
	{
		endpoint = new XdsB12Endpoint(registry_url, null);
		createQuery(null);
	}
	
}
