package com.lanbelor.xds.query.junit;

import com.lanbelor.xds.io.XdsB12Endpoint;

import org.junit.Before;

/**
 * Wsdl / Cxf Stored Query Test
 *
 */
public class SpiritXdsStoredQueryWsdlSoap12SSLTest extends SpiritXdsStoredQueryWsdlSoap11SSLTest {

  /**
   * Setup
   *
   * @throws Exception  Exception
   */
  @Override
  @Before
  public void setUp() throws Exception {
    // Uses the same SSL registry URL as the parent, through the SOAP 1.2 endpoint.
    endpoint = new XdsB12Endpoint(registry_ssl_url, null);
    // Passes ssl_consumer where the non-SSL tests pass null.
    createQuery(ssl_consumer);
  }

}
