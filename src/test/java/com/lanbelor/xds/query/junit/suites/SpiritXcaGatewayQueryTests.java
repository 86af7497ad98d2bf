package com.lanbelor.xds.query.junit.suites;

import com.lanbelor.xds.query.junit.SpiritXcaInitiatingGatewaySoap12SSLTest;
import com.lanbelor.xds.query.junit.SpiritXcaInitiatingGatewaySoap12Test;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Runs a test for the Spirit XCA Initiating Gateway component
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({ 
	// The plain SOAP 1.2 test runs before its SSL variant, as in the other suites.
	SpiritXcaInitiatingGatewaySoap12Test.class,
	SpiritXcaInitiatingGatewaySoap12SSLTest.class
})
public class SpiritXcaGatewayQueryTests {
}
