package com.lanbelor.xds.query.junit.suites;

import com.lanbelor.xds.query.junit.ResultParserTest;
import com.lanbelor.xds.query.junit.StoredQueryValidationTest;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Runs all the JUnit tests for the XDS Stored Query component.	<br/>
 * Runs offline tests first, then online tests
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({ 
	// Suite runs classes in the listed order: the two offline tests first, then the suites that
	// need live services.
	StoredQueryValidationTest.class,	// Local test, not end-to-end
	ResultParserTest.class,				// Local test, not end-to-end
	RennoNoTests.class,
	SpiritXcaGatewayQueryTests.class
})

public class AllXdsQueryTests {
}
