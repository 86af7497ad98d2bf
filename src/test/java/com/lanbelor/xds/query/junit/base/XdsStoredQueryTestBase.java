package com.lanbelor.xds.query.junit.base;

import com.lanbelor.configuration.xds.dataobjects.XdsConsumer;
import com.lanbelor.junit.TestTools;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.xds.audit.XdsAudit;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * XdsStoredQueryTestBase.java base class used for creating an XDS Stored Query	<br>
 * Contains instantiation of all the important variables as well as methods for creating specialized queries.	<br/>
 */
public class XdsStoredQueryTestBase extends TestTools {

	// XDS Registry web service endpoints
	protected static String registry_url = null;
	protected static String registry_ssl_url = null;
	protected static SoapEndpoint endpoint = null;
	protected static String xds_log = null;
	
	/**
	 * Shared by every instance. createQuery replaces it on each call and getXdsQuery reuses it, so
	 * tests in one run see the last query built.
	 */
	private static XdsQualifiedQuery query = null;

	/**
	 * Default constructor
	 */
	public XdsStoredQueryTestBase() {
		// Set the XDSAudit host and port to localhost, and 4000, respectively
		XdsAudit.setHost("localhost");
		XdsAudit.setPort(4000);

		// Read the junit.properties file for the log setting
		try {
			Properties properties = readJUnitProperties("junit.properties");
			
			// Get and set XDS Log
			xds_log = properties.getProperty("xds.log");
		} catch (FileNotFoundException e) {
			// FileNotFoundException is caught before IOException because it is a subclass; in the
			// other order the second catch would not compile. Either failure leaves xds_log null,
			// which turns file logging off.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Used to instantiate an XDSQuery object
	 * @param consumer - XdsConsumer object, with Consumer registered communities
	 * @return - XdsQualifiedQuery object
	 */
	protected XdsQualifiedQuery createQuery(XdsConsumer consumer) {
		if (consumer == null) {
			consumer = new XdsConsumer("TestConsumer");
		}
		
		// A new query is built on every call, so endpoint must be assigned before this is called.
		query = new XdsQualifiedQuery( consumer);
		query.setSoapEndpoint(endpoint);
		
		return query;
	}


	/**
	 * Builds an XdsQuery for use in XdsTestBase test classes.	<br/>
	 * If file logging is configured, numbers the log file appropriately.	<br/>
	 * @param test_number - Test number
	 * @return	an XdsQuery for use in XdsTestBase test classes.
	 */
	protected XdsQualifiedQuery getXdsQuery(String test_number) {
		if (query == null) {
			query = new XdsQualifiedQuery(null);
		}
		
		String protocol = "";	// insert SSL protocol into query num
		if (query.getSoapEndpoint().getEndpoint().startsWith("https")) {
			protocol = "SSL";
		}
		try {
			// Only the exact value "file" turns on per-test log files. For example, test_number
			// "7" over https writes query7SSL.txt.
			if (xds_log != null && xds_log.equals("file")) {
				query.setLogOutputStream(new FileOutputStream("query" + test_number + protocol + ".txt"));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// If the file cannot be opened, the log goes to standard output instead.
			query.setLogOutputStream(System.out);
		}		
		return query;
	}


	/**
	 * Returns a XdsAuditParameter object built with JUnit test defaults, 
	 * except for the particular patID specified.	<br/>
	 * The Audit Parameters should still be adjusted to the appropriate
	 * test case before use.
	 * @param patID - PatID to use when creating this audit parameter object.
	 * @return the XdsAuditParameter object built with the patID string
	 */
	protected XdsAuditParameter createAuditParameter(String patID) {
		// Only the patient ID varies; the other three values are fixed test defaults.
		return new XdsAuditParameter("JUnitTest", "JunitTest", "JunitTest", patID);
	}
}
