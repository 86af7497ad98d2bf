/*
 * Runs one stored query for a fixed patient against a registry over SOAP 1.2 and prints the
 * result, started from main rather than by a test runner. main calls setUp, which builds the
 * endpoint and query setup in the inherited fields, and then storedQuery, which reads those
 * fields, so the two calls must stay in that order.
 */
package com.lanbelor.xds.query.junit;

import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.query.exception.DoubleQueryArgumentException;
import com.lanbelor.xds.query.exception.MissingQueryArgumentException;
import com.lanbelor.xds.query.exception.QueryCreationException;
import com.lanbelor.xds.query.exception.QueryFailedException;
import com.lanbelor.xds.query.exception.ResultParserException;
import com.lanbelor.xds.query.exception.SoapRequestException;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;

/**
 * Wsdl over CXF Tests
 *
 */
public class StoredQueryTest extends SpiritXdsStoredQueryWsdlSoap11Test {

  public static void main(String[] args) throws Exception {
    StoredQueryTest test = new StoredQueryTest();
    test.setUp();
    test.storedQuery();
  }

  /**
   * Setup
   * 
   * @throws Exception  Exception
   */
  @Override
  public void setUp() throws Exception {
    registry_url = "http://localhost:8081/XDS3/registry";
    // Only this second assignment reaches the endpoint built below.
    registry_url = "http://host31.example:8081/XDS3/registry";
    // Unlike the SOAP 1.2 test that passes an assertion element array, null here sends no such
    // elements.
    endpoint = new XdsB12Endpoint(registry_url, null);
    createQuery(null);
  }

  /**
   * Query Q11939
   * 
   * @throws DOMException                   DOM error
   * @throws MissingQueryArgumentException  Missing Query Argument
   * @throws ParserConfigurationException   Parser Configuration
   * @throws QueryCreationException         Query Creation
   * @throws SoapRequestException           SOAP Request
   * @throws QueryFailedException           Query failed
   * @throws ResultParserException          Result Parser
   * @throws DoubleQueryArgumentException   Double query argument
   */
  public void storedQuery()
      throws DOMException, MissingQueryArgumentException, ParserConfigurationException,
             QueryCreationException, SoapRequestException, QueryFailedException,
             ResultParserException, DoubleQueryArgumentException {
    // The inherited pat1 is set first because the same value feeds both the audit parameter and
    // the patient argument below.
    pat1 = "REG.1ELJWRT7EG^^^&1.2.3.4.5.1.1000.990.1&ISO";
    XdsQualifiedQuery query = getXdsQuery("11939");
    query.setLogOutputStream(System.out);
    // Binds the endpoint that setUp built, so calling this before setUp would use whatever
    // endpoint the field held.
    query.setSoapEndpoint(endpoint);
    PatientContent pc = query.getAllForPatient(createAuditParameter(pat1),
                                               pat1, Identifier.Status_All, Identifier.Status_All,
                                               Identifier.Status_All, Identifier.Status_All, null, null, null, null, true);
    // Prints the result through its toString, since nothing here asserts on it.
    System.out.println(pc);
  }

}
