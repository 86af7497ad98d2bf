package com.lanbelor.xds.query.junit.base;

import com.lanbelor.configuration.xds.dataobjects.XdsConsumer;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.xds.audit.XdsAudit;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * XdsStoredQueryWsdlTestBase.java base class used for creating an XDS Stored Query	<br>
 * Contains instantiation of all the important variables as well as methods for creating specialized queries.	<br/>
 */
public class XdsStoredQueryWsdlTestBase extends XdsStoredQueryTestBase {

	// XDS Repository web service endpoints
	protected static String repository_url = null;
	protected static String repository_ssl_url = null;
	/**
	 * These statics share names with the parent's and hide them. Code in this class uses its own
	 * copies, and the parent's constructor fills the parent's.
	 */
	protected static SoapEndpoint endpoint = null;
	protected static String retrieve_url = null;
	protected static String retrieve_ssl_url = null;

	protected static String xds_log = null;
	
	private static XdsQualifiedQuery query = null;

	/**
	 * Default constructor
	 */
	public XdsStoredQueryWsdlTestBase() {
		// Set the XDSAudit host and port to localhost, and 4000, respectively
		XdsAudit.setHost("localhost");
		XdsAudit.setPort(4000);

		// Read the junit.properties file for the log setting
		try {
			// The parent constructor has already done the same read for its own xds_log; this one
			// fills the field this class uses.
			Properties properties = readJUnitProperties("junit.properties");
			
			// Get and set XDS Log
			xds_log = properties.getProperty("xds.log");
		} catch (FileNotFoundException e) {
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
	@Override
	protected XdsQualifiedQuery createQuery(XdsConsumer consumer) {
		if (consumer == null) {
			consumer = new XdsConsumer("TestConsumer");
		}
		
		// An existing query is reused, so consumer only matters on the first call. The endpoint is
		// reassigned every time.
		if (query == null) {
			query = new XdsQualifiedQuery(consumer);
		}
		
		try {
			query.setSoapEndpoint(endpoint);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return query;
	}


	/**
	 * Builds an XdsQuery for use in XdsTestBase test classes.	<br/>
	 * Creates the query if necessary and, if file logging is configured, 
	 * numbers the log file appropriately.	<br/>
	 * @param test_number - Test number
	 * @return	an XdsQuery for use in XdsTestBase test classes.
	 */
	@Override
	protected XdsQualifiedQuery getXdsQuery(String test_number) {
		if (query == null) {
			// Goes through createQuery so the query gets a consumer and the current endpoint.
			query = createQuery(null);
		}
		
		String protocol = "";	// insert SSL protocol into query num
		// A null endpoint string gives no SSL suffix instead of an exception.
		if (query.getSoapEndpoint().getEndpoint() != null && query.getSoapEndpoint().getEndpoint().startsWith("https")) {
			protocol = "SSL";
		}		
		try {
			// As in the parent, only "file" turns on logging, with standard output as the fallback
			// when the file cannot be opened.
			if (xds_log != null && xds_log.equals("file")) {
				query.setLogOutputStream(new FileOutputStream("query" + test_number + protocol + ".txt"));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			query.setLogOutputStream(System.out);
		}
		
		return query;
	}
}
