package com.lanbelor.xds.query.junit.suites;

import com.lanbelor.xds.query.junit.ResultParserTest;
import com.lanbelor.xds.query.junit.StoredQueryValidationTest;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Runs all the offline JUnit tests for the XDS Stored Query stack.	<br/>
 * Contains only local tests, not end-to-end tests
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({ 
	// The same two local tests that lead AllXdsQueryTests, runnable without any registry.
	StoredQueryValidationTest.class,	// Local test, not end-to-end
	ResultParserTest.class			// Local test, not end-to-end
})

public class XdsQueryOfflineTests {
}
