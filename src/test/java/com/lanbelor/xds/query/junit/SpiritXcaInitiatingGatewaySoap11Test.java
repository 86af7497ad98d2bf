/*
 * Runs the inherited SOAP 1.1 query tests against the initiating gateway by replacing the registry
 * and retrieve URLs from junit.properties before any test starts.
 */
package com.lanbelor.xds.query.junit;

import java.util.Properties;

import org.junit.BeforeClass;

/**
 * Test the XCA initiating gateway with SOAP 11.
 */
public class SpiritXcaInitiatingGatewaySoap11Test extends SpiritXdsStoredQueryWsdlSoap11Test {
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		Properties properties = readJUnitProperties("junit.properties");
		registry_url = properties.getProperty("spirit.initiating.query.url");
		retrieve_url = properties.getProperty("spirit.initiating.retrieve.url");
	}
	
}
