package com.lanbelor.xds.query.junit;

import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.query.exception.MissingQueryArgumentException;
import com.lanbelor.xds.query.exception.QueryCreationException;
import com.lanbelor.xds.query.exception.QueryFailedException;
import com.lanbelor.xds.query.exception.ResultParserException;
import com.lanbelor.xds.query.exception.SoapRequestException;
import com.lanbelor.xds.query.stored.XdsStoredQuery;
import com.lanbelor.xml.creation.XmlCreator;

import javax.xml.parsers.ParserConfigurationException;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wsdl / Cxf Stored Query Test
 *
 */
public class SpiritXdsStoredQueryWsdlSoap12Test extends SpiritXdsStoredQueryWsdlSoap11Test {

  /**
   * Setup
   *
   * @throws Exception     Exception
   */
  @Override
  @Before
  public void setUp() throws Exception {
    // This replaces the static registry_url read from the properties file. Any test that runs
    // after this setUp in the same run also sees this fixed local URL.
    registry_url = "http://localhost:8081/XDS3/registry";

    Document xml = XmlCreator.createDocument(getInputStream("testData/Assertion.xml"));

    // The assertion's root element goes to the endpoint as its only extra element; the SOAP 1.1
    // setup passes null here.
    endpoint = new XdsB12Endpoint(registry_url, new Element[] {xml.getDocumentElement()});
    createQuery(null);
  }

  /**
   * Query QualifiedQuery
   *
   * @throws DOMException                  DOM error
   * @throws MissingQueryArgumentException Missing Query Argument
   * @throws ParserConfigurationException  Parser Configuration
   * @throws QueryCreationException        Query Creation
   * @throws SoapRequestException          SOAP Request
   * @throws QueryFailedException          Query failed
   * @throws ResultParserException         Result Parser
   */
  @Test
  public void storedQuery()
      throws DOMException, MissingQueryArgumentException, ParserConfigurationException,
             QueryCreationException, SoapRequestException, QueryFailedException,
             ResultParserException, InterruptedException {
    for (int i = 0; i < 1; i++) {
      System.out.println(i + "");
      // An exception inside run is printed and kept; the test method waits for the thread and
      // fails with it.
      final Exception[] failure = new Exception[1];
      Thread t = new Thread() {
        @Override
        public void run() {
          try {
            System.out.println("x");
            pat1 = "REG.1C39KG83CC^^^&1.2.3.4.5.1.1000.990.1&ISO";
            XdsStoredQuery query = getXdsQuery("11939");
            // endpoint is read when the thread runs; the test method waits for the thread, so no
            // later setUp reassigns the field meanwhile.
            query.setSoapEndpoint(endpoint);
            query.getAllForPatient(createAuditParameter(pat1),
                                   pat1, Identifier.Status_All, Identifier.Status_All,
                                   Identifier.Status_All, null, null, false);
          } catch (Exception e) {
            e.printStackTrace();
            failure[0] = e;
          }
        }
      };
      t.start();
      t.join();
      if (failure[0] != null) {
        throw new AssertionError("The stored query failed", failure[0]);
      }
    }
  }

}
