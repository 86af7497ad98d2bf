package com.lanbelor.xds.query.junit.suites;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Runs a test for the Spirit XDSRegistry component
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({ 
	// This class is in the same package as the suite, so no import is needed.
	SpiritXdsStoredQueryWsdlTests.class
})
public class RennoNoTests {
}
