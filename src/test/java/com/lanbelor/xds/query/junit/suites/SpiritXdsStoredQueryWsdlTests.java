package com.lanbelor.xds.query.junit.suites;

import com.lanbelor.xds.query.junit.SpiritXdsStoredQueryWsdlSoap11SSLTest;
import com.lanbelor.xds.query.junit.SpiritXdsStoredQueryWsdlSoap11Test;
import com.lanbelor.xds.query.junit.SpiritXdsStoredQueryWsdlSoap12SSLTest;
import com.lanbelor.xds.query.junit.SpiritXdsStoredQueryWsdlSoap12Test;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Runs all the JUnit tests for the Spirit XDS Stored Query WSDL stack.	<br/>
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({ 
	// Runs in the listed order: SOAP 1.1 before 1.2, and for each version the plain test before
	// the SSL one.
	SpiritXdsStoredQueryWsdlSoap11Test.class,
	SpiritXdsStoredQueryWsdlSoap11SSLTest.class,
	SpiritXdsStoredQueryWsdlSoap12Test.class,
	SpiritXdsStoredQueryWsdlSoap12SSLTest.class
})

public class SpiritXdsStoredQueryWsdlTests {
}
