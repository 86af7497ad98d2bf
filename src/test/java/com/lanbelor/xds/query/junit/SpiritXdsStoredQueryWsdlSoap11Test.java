package com.lanbelor.xds.query.junit;

import com.lanbelor.xds.io.XdsB11Endpoint;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.query.exception.MissingQueryArgumentException;
import com.lanbelor.xds.query.exception.QueryCreationException;
import com.lanbelor.xds.query.exception.QueryFailedException;
import com.lanbelor.xds.query.exception.ResultParserException;
import com.lanbelor.xds.query.exception.SoapRequestException;
import com.lanbelor.xds.query.stored.XdsStoredQuery;

import java.io.File;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.DOMException;

/**
 * Wsdl / Cxf Stored Query Test
 *
 */
public class SpiritXdsStoredQueryWsdlSoap11Test extends NistXdsStoredQueryWsdlSoap11Test {

  /** Repository Url */
  protected static String repository_url = null;

  /**
   * Setup Before Class (Reading Configuration)
   *
   * @throws Exception     Exception
   */
  @BeforeClass
  public static void setUpBeforeClass() throws Exception {
    // Reads the B endpoints once per class. registry_url is static, so every test in the same run
    // sees this value until a setUp overwrites it.
    Properties properties = readJUnitProperties("junit.properties");
    repository_url = properties.getProperty("spirit.repository.b.url");
    registry_url = properties.getProperty("spirit.registry.b.url");
    endpoint = new XdsB11Endpoint("registry_url", null);
  }

  /**
   * Setup
   *
   * @throws Exception     Exception
   */
  @Override
  @Before
  public void setUp() throws Exception {
    // This is rebuilt before every test because queryWrongRegistry and queryNoneExistingRegistry
    // replace the shared endpoint. Without it, later tests would run against whatever endpoint the
    // previous test left behind.
    endpoint = new XdsB11Endpoint(registry_url, null);
    // This must come after the endpoint assignment, so the query is created once the endpoint is
    // in place.
    createQuery(null);
  }

  /**
   * After test at all
   */
  @AfterClass
  public static void tearDownAfterClass() {
    // Removes the mapping file from the working directory after all tests. File.delete returns
    // false rather than throwing when the file is absent.
    new File("RepositoryUniqueIDMapping.properties").delete();
  }

  /**
   * Query QualifiedQuery without Registry Url (should fail with QueryFailedException)
   *
   * @throws DOMException                  DOM error
   * @throws MissingQueryArgumentException Missing Query Argument
   * @throws ParserConfigurationException  Parser Configuration
   * @throws QueryCreationException        Query Creation
   * @throws SoapRequestException          SOAP Request
   * @throws QueryFailedException          Query failed
   * @throws ResultParserException         Result Parser
   */
  @Test(expected = QueryFailedException.class)
  public void queryMissingUrls()
      throws DOMException, MissingQueryArgumentException, ParserConfigurationException,
             QueryCreationException, SoapRequestException, QueryFailedException,
             ResultParserException {
    XdsStoredQuery query = getXdsQuery("MissingUrl");
    // Clearing the query's endpoint leaves it with no URL. The test expects that to surface as
    // QueryFailedException.
    query.setSoapEndpoint(null);
    // Any exception other than QueryFailedException, or none at all, fails this test.
    query.getAllForPatient(createAuditParameter("1"), "1", Identifier.Status_All, Identifier.Status_All, Identifier.Status_All, null, null, false);
  }

  /**
   * Create not existing Query Attribute
   * (should fail with MissingQueryArgumentException)
   *
   * @throws DOMException                  DOM error
   * @throws MissingQueryArgumentException Missing Query Argument
   * @throws ParserConfigurationException  Parser Configuration
   * @throws QueryCreationException        Query Creation
   * @throws SoapRequestException          SOAP Request
   * @throws QueryFailedException          Query failed
   * @throws ResultParserException         Result Parser
   */
  @Test(expected = MissingQueryArgumentException.class)
  public void missingQueryAttribute()
      throws DOMException, MissingQueryArgumentException, ParserConfigurationException,
             QueryCreationException, SoapRequestException, QueryFailedException,
             ResultParserException {
    XdsStoredQuery query = getXdsQuery("QueryAttribute");
    // Null for the three status arguments is what this test expects to raise
    // MissingQueryArgumentException.
    query.getAllForPatient(createAuditParameter("1"), "1", null, null, null, null, null, false);
  }

  /**
   * Query with wrong endpoint (should fail with QueryFailedException)
   *
   * @throws DOMException                  DOM error
   * @throws MissingQueryArgumentException Missing Query Argument
   * @throws ParserConfigurationException  Parser Configuration
   * @throws QueryCreationException        Query Creation
   * @throws SoapRequestException          SOAP Request
   * @throws QueryFailedException          Query failed
   * @throws ResultParserException         Result Parser
   */
  @Test(expected = QueryFailedException.class)
  public void queryWrongRegistry()
      throws DOMException, MissingQueryArgumentException, ParserConfigurationException,
             QueryCreationException, SoapRequestException, QueryFailedException,
             ResultParserException {
    // The repository URL answers, but not as a registry. The expected failure is therefore
    // QueryFailedException rather than SoapRequestException.
    endpoint = new XdsB11Endpoint(repository_url, null);
    // The query is recreated after the endpoint change, in the same order as setUp.
    createQuery(null);
    XdsStoredQuery query = getXdsQuery("WrongRegistry");
    query.getAllForPatient(createAuditParameter("1"), "1", Identifier.Status_All, Identifier.Status_All, Identifier.Status_All, null, null, false);
  }

  /**
   * Query with not an existing endpoint (should fail with SoapRequestException)
   *
   * @throws DOMException                  DOM error
   * @throws MissingQueryArgumentException Missing Query Argument
   * @throws ParserConfigurationException  Parser Configuration
   * @throws QueryCreationException        Query Creation
   * @throws SoapRequestException          SOAP Request
   * @throws QueryFailedException          Query failed
   * @throws ResultParserException         Result Parser
   */
  @Test(expected = SoapRequestException.class)
  public void queryNoneExistingRegistry()
      throws DOMException, MissingQueryArgumentException, ParserConfigurationException,
             QueryCreationException, SoapRequestException, QueryFailedException,
             ResultParserException {
    // This relies on no service answering at this local port. The request should then fail with
    // SoapRequestException, not QueryFailedException.
    endpoint = new XdsB11Endpoint("http://localhost:1111/XDS/registry", null);
    createQuery(null);
    XdsStoredQuery query = getXdsQuery("NoneExistingRegistry");
    query.getAllForPatient(createAuditParameter("1"), "1", Identifier.Status_All, Identifier.Status_All, Identifier.Status_All, null, null, false);
  }

}
