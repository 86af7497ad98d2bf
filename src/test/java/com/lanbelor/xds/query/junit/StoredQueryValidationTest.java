package com.lanbelor.xds.query.junit;

import com.lanbelor.junit.TestTools;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.query.exception.DoubleQueryArgumentException;
import com.lanbelor.xds.query.exception.MissingQueryArgumentException;
import com.lanbelor.xds.query.stored.XdsDocumentEntryQuery;
import com.lanbelor.xds.query.stored.XdsFolderQuery;
import com.lanbelor.xds.query.stored.XdsSubmissionSetQuery;
import com.lanbelor.xml.exception.XmlSchemaException;
import com.lanbelor.xml.exception.XmlValidationException;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.validation.XmlValidator;

import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;

/**
 * Stored Queries Validation
 *
 */
public class StoredQueryValidationTest extends TestTools {

  /** Patient ID 1 for validation */
  private static String pat1 = "88eac47e7b14423^^^&1.3.6.1.4.1.21367.2005.3.7&ISO";

  /** Patient ID 3 for validation */
  private static String pat3 = "c25070d9c5364df^^^&1.3.6.1.4.1.21367.2005.3.7&ISO";

  /** UUID for validation */
  private static String uuid = "urn:uuid:d403cf28-07bb-440a-bdf4-aaec4531faee";

  /** XmlValidator */
  private static XmlValidator validator = null;

  /**
   * Setup Before Class (Creating the validator)
   *
   * @throws Exception     Exception
   */
  @BeforeClass
  public static void setUpBeforeClass() throws Exception {
    // One validator serves all tests in this class. It is created once, before any test runs.
    validator = new XmlValidator();
  }

  /**
   * Validate FindDocuments Stored Query against XSD
   *
   * @throws XmlSchemaException            XmlSchema Exception
   * @throws XmlValidationException        XML Validation Exception
   * @throws MissingQueryArgumentException Missing query argument
   * @throws DOMException                  DOM error
   * @throws ParserConfigurationException  Parser Configuration error
   */
  @Test
  public void validateFindDocumentsStoredQuery()
      throws DOMException, MissingQueryArgumentException, ParserConfigurationException,
             XmlSchemaException, XmlValidationException {
    XdsDocumentEntryQuery deq = XdsDocumentEntryQuery.getInstance();
    // Only the patient ID and the status are set, and every optional filter stays null, so the
    // minimal query form is what gets checked.
    Document query = deq.findDocuments(pat1, null, null, null, null, null, null, null,
                                       null, null, null, null, Identifier.Status_All);
    // validateQuery checks the query against two schema sets, and the test passes only if both
    // accept it.
    validateQuery(query);
  }

  /**
   * Validate FindSubmissionSets Stored Query against XSD
   *
   * @throws XmlSchemaException            XmlSchema Exception
   * @throws XmlValidationException        XML Validation Exception
   * @throws MissingQueryArgumentException Missing query argument
   * @throws DOMException                  DOM error
   * @throws ParserConfigurationException  Parser Configuration error
   */
  @Test
  public void validateFindSubmissionSetsStoredQuery()
      throws DOMException, MissingQueryArgumentException, ParserConfigurationException,
             XmlSchemaException, XmlValidationException {
    XdsSubmissionSetQuery ssq = XdsSubmissionSetQuery.getInstance();
    // Uses pat3 rather than pat1; only the patient ID and the status are given.
    Document query = ssq.findSubmissionSets(pat3, null, null, null, null, Identifier.Status_All);
    validateQuery(query);
  }

  /**
   * Validate FindFolders Stored Query against XSD
   *
   * @throws XmlSchemaException            XmlSchema Exception
   * @throws XmlValidationException        XML Validation Exception
   * @throws MissingQueryArgumentException Missing query argument
   * @throws DOMException                  DOM error
   * @throws ParserConfigurationException  Parser Configuration error
   */
  @Test
  public void validateFindFoldersStoredQuery()
      throws DOMException, MissingQueryArgumentException, ParserConfigurationException,
             XmlSchemaException, XmlValidationException {
    XdsFolderQuery fq = XdsFolderQuery.getInstance();
    // Minimal form again: the patient ID and the status, with all other filters null.
    Document query = fq.findFolders(pat1, null, null, Identifier.Status_All);
    validateQuery(query);
  }

  /**
   * Validate GetAll Stored Query against XSD
   *
   * @throws XmlSchemaException            XmlSchema Exception
   * @throws XmlValidationException        XML Validation Exception
   * @throws MissingQueryArgumentException Missing query argument
   * @throws DOMException                  DOM error
   * @throws ParserConfigurationException  Parser Configuration error
   */
  @Test
  public void validateGetAllStoredQuery()
      throws DOMException, MissingQueryArgumentException, ParserConfigurationException,
             XmlSchemaException, XmlValidationException {
    XdsDocumentEntryQuery deq = XdsDocumentEntryQuery.getInstance();
    // All three status arguments are Status_All, and the five remaining filters are null.
    Document query = deq.getAll(pat1, Identifier.Status_All, Identifier.Status_All,
                                Identifier.Status_All, null, null, null, null, null);
    validateQuery(query);
  }

  /**
   * Validate GetDocuments Stored Query against XSD
   *
   * @throws XmlSchemaException            XmlSchema Exception
   * @throws XmlValidationException        XML Validation Exception
   * @throws MissingQueryArgumentException Missing query argument
   * @throws DoubleQueryArgumentException  Double query argument
   * @throws DOMException                  DOM error
   * @throws ParserConfigurationException  Parser Configuration error
   */
  @Test
  public void validateGetDocumentsStoredQuery()
      throws DOMException, MissingQueryArgumentException, ParserConfigurationException,
             XmlSchemaException, XmlValidationException, DoubleQueryArgumentException {
    XdsDocumentEntryQuery deq = XdsDocumentEntryQuery.getInstance();
    // Takes a one-element UUID array; the other four arguments stay null.
    Document query = deq.getDocuments(new String[] {uuid}, null, null, null, null);
    validateQuery(query);
  }

  /**
   * Validate GetFolders Stored Query against XSD
   *
   * @throws XmlSchemaException            XmlSchema Exception
   * @throws XmlValidationException        XML Validation Exception
   * @throws MissingQueryArgumentException Missing query argument
   * @throws DoubleQueryArgumentException  Double query argument
   * @throws DOMException                  DOM error
   * @throws ParserConfigurationException  Parser Configuration error
   */
  @Test
  public void validateGetFoldersStoredQuery()
      throws DOMException, MissingQueryArgumentException, ParserConfigurationException,
             XmlSchemaException, XmlValidationException, DoubleQueryArgumentException {
    XdsFolderQuery fq = XdsFolderQuery.getInstance();
    // Same single-UUID array form as getDocuments, for folders.
    Document query = fq.getFolders(new String[] {uuid}, null, null, null, null);
    validateQuery(query);
  }

  /**
   * Validate GetAssociations Stored Query against XSD
   *
   * @throws XmlSchemaException            XmlSchema Exception
   * @throws XmlValidationException        XML Validation Exception
   * @throws MissingQueryArgumentException Missing query argument
   * @throws DOMException                  DOM error
   * @throws ParserConfigurationException  Parser Configuration error
   */
  @Test
  public void validateGetAssociationsStoredQuery()
      throws DOMException, MissingQueryArgumentException, ParserConfigurationException,
             XmlSchemaException, XmlValidationException {
    XdsDocumentEntryQuery deq = XdsDocumentEntryQuery.getInstance();
    // The single UUID is the only entry whose associations are requested.
    Document query = deq.getAssociations(new String[] {uuid}, null, null, null);
    validateQuery(query);
  }

  /**
   * Validate GetDocumentsAndAssociations Stored Query against XSD
   *
   * @throws XmlSchemaException            XmlSchema Exception
   * @throws XmlValidationException        XML Validation Exception
   * @throws MissingQueryArgumentException Missing query argument
   * @throws DoubleQueryArgumentException  Double query argument
   * @throws DOMException                  DOM error
   * @throws ParserConfigurationException  Parser Configuration error
   */
  @Test
  public void validateGetDocumentsAndAssociationsStoredQuery()
      throws DOMException, MissingQueryArgumentException, ParserConfigurationException,
             XmlSchemaException, XmlValidationException, DoubleQueryArgumentException {
    XdsDocumentEntryQuery deq = XdsDocumentEntryQuery.getInstance();
    // Same single-UUID array as getDocuments, with all other arguments null.
    Document query = deq.getDocumentsAndAssociations(new String[] {uuid}, null, null, null, null);
    validateQuery(query);
  }

  /**
   * Validate GetSubmissionSets Stored Query against XSD
   *
   * @throws XmlSchemaException            XmlSchema Exception
   * @throws XmlValidationException        XML Validation Exception
   * @throws MissingQueryArgumentException Missing query argument
   * @throws DOMException                  DOM error
   * @throws ParserConfigurationException  Parser Configuration error
   */
  @Test
  public void validateGetSubmissionSetsStoredQuery()
      throws DOMException, MissingQueryArgumentException, ParserConfigurationException,
             XmlSchemaException, XmlValidationException {
    XdsSubmissionSetQuery ssq = XdsSubmissionSetQuery.getInstance();
    // A one-element UUID array, with both remaining arguments null.
    Document query = ssq.getSubmissionSets(new String[] {uuid}, null, null);
    validateQuery(query);
  }

  /**
   * Validate Submission Set And Contents Stored Query against XSD
   *
   * @throws XmlSchemaException            XmlSchema Exception
   * @throws XmlValidationException        XML Validation Exception
   * @throws MissingQueryArgumentException Missing query argument
   * @throws DoubleQueryArgumentException  Double query argument
   * @throws DOMException                  DOM error
   * @throws ParserConfigurationException  Parser Configuration error
   */
  @Test
  public void validateSubmissionSetAndContentsStoredQuery()
      throws DOMException, MissingQueryArgumentException, ParserConfigurationException,
             XmlSchemaException, XmlValidationException, DoubleQueryArgumentException {
    XdsSubmissionSetQuery ssq = XdsSubmissionSetQuery.getInstance();
    // Takes one UUID string, not an array, as the submission set to expand.
    Document query =
      ssq.getSubmissionSetAndContents(uuid, null, null, null, null, null, null);
    validateQuery(query);
  }

  /**
   * Validate GetFolderAndContents Stored Query against XSD
   *
   * @throws XmlSchemaException            XmlSchema Exception
   * @throws XmlValidationException        XML Validation Exception
   * @throws MissingQueryArgumentException Missing query argument
   * @throws DoubleQueryArgumentException  Double query argument
   * @throws DOMException                  DOM error
   * @throws ParserConfigurationException  Parser Configuration error
   */
  @Test
  public void validateGetFolderAndContentsStoredQuery()
      throws DOMException, MissingQueryArgumentException, ParserConfigurationException,
             XmlSchemaException, XmlValidationException, DoubleQueryArgumentException {
    XdsFolderQuery fq = XdsFolderQuery.getInstance();
    // Takes one UUID string, as getSubmissionSetAndContents does, with seven null arguments.
    Document query = fq.getFolderAndContents(uuid, null, null, null, null, null, null, null);
    validateQuery(query);
  }

  /**
   * Validate GetFoldersForDocument Stored Query against XSD
   *
   * @throws XmlSchemaException            XmlSchema Exception
   * @throws XmlValidationException        XML Validation Exception
   * @throws MissingQueryArgumentException Missing query argument
   * @throws DoubleQueryArgumentException  Double query argument
   * @throws DOMException                  DOM error
   * @throws ParserConfigurationException  Parser Configuration error
   */
  @Test
  public void validateGetFoldersForDocumentStoredQuery()
      throws DOMException, MissingQueryArgumentException, ParserConfigurationException,
             XmlSchemaException, XmlValidationException, DoubleQueryArgumentException {
    XdsDocumentEntryQuery deq = XdsDocumentEntryQuery.getInstance();
    // The document UUID is given as a single string, not an array.
    Document query = deq.getFoldersForDocument(uuid, null, null, null, null);
    validateQuery(query);
  }

  /**
   * Validate GetRelatedDocuments Stored Query against XSD
   *
   * @throws XmlSchemaException            XmlSchema Exception
   * @throws XmlValidationException        XML Validation Exception
   * @throws MissingQueryArgumentException Missing query argument
   * @throws DoubleQueryArgumentException  Double query argument
   * @throws DOMException                  DOM error
   * @throws ParserConfigurationException  Parser Configuration error
   */
  @Test
  public void validateGetRelatedDocumentsStoredQuery()
      throws DOMException, MissingQueryArgumentException, ParserConfigurationException,
             XmlSchemaException, XmlValidationException, DoubleQueryArgumentException {
    XdsDocumentEntryQuery deq = XdsDocumentEntryQuery.getInstance();
    // The only association type requested is "RPLC"; every other filter is null.
    Document query =
      deq.getRelatedDocuments(uuid, null, new String[] {"RPLC"}, null, null, null, null);
    validateQuery(query);
  }

  /**
   * Validate Submit Response
   *
   * @throws Exception
   */
  @Test
  public void validateSubmit() throws Exception {
    // Response messages go through validateRepository, whose schema set includes the SOAP envelope
    // schema, unlike the query checks.
    Document xml = new XmlReader().read(getInputStream("testData/result/submit.xml"));
    validateRepository(xml);
  }

  /**
   * Validate RetrieveResponse
   *
   * @throws Exception
   */
  @Test
  public void validateRetrieve() throws Exception {
    Document xml = new XmlReader().read(getInputStream("testData/result/retrieve.xml"));
    validateRepository(xml);
  }

  /**
   * Validate RetrieveResponseErrorList
   *
   * @throws Exception
   */
  @Test
  public void validateRetrieveResponseErrorList() throws Exception {
    Document xml = new XmlReader().read(getInputStream("testData/result/retrieveResponseErrorList.xml"));
    validateRepository(xml);
  }

  //***************************************************************************
  // Private methods
  //***************************************************************************

  /**
   * Validate XDS Query
   *
   * @param query Query
   *
   * @throws XmlSchemaException     XML Schema Exception
   * @throws XmlValidationException XML Validation Exception
   */
  private void validateQuery(Document query)
      throws XmlSchemaException, XmlValidationException {

    // The streams are opened afresh on each call. An InputStream can be read only once, so the
    // array is not kept between validations.
    InputStream[] schemas_v3 = new InputStream[] {

      getInputStream("com/lanbelor/xds/xsd/v3/xml.xsd"),
      getInputStream("com/lanbelor/xds/xsd/v3/rim.xsd"),
      getInputStream("com/lanbelor/xds/xsd/v3/rs.xsd"),
      getInputStream("com/lanbelor/xds/xsd/v3/query.xsd")

    };
    // First pass, against the v3 schemas. A rejection throws here, and the WSDL pass below does
    // not run.
    validator.validate(query, schemas_v3);

    // The WSDL schema copies add lcm.xsd and ihexds.xsd to the same base set. A query must satisfy
    // both copies, not just one.
    InputStream[] schemas_wsdl = new InputStream[] {

        getInputStream("com/lanbelor/xds/xsd/wsdl/schema/xml.xsd"),
        getInputStream("com/lanbelor/xds/xsd/wsdl/schema/rim.xsd"),
        getInputStream("com/lanbelor/xds/xsd/wsdl/schema/rs.xsd"),
        getInputStream("com/lanbelor/xds/xsd/wsdl/schema/lcm.xsd"),
        getInputStream("com/lanbelor/xds/xsd/wsdl/schema/query.xsd"),
        getInputStream("com/lanbelor/xds/xsd/wsdl/ihexds.xsd")

    };
    validator.validate(query, schemas_wsdl);

  }

  /**
   * Validate XDS repository message
   *
   * @param query Repository message
   *
   * @throws XmlSchemaException     XML Schema Exception
   * @throws XmlValidationException XML Validation Exception
   */
  private void validateRepository(Document query)
      throws XmlSchemaException, XmlValidationException {

    // Unlike validateQuery, this set includes soapEnvelope.xsd, include.xsd and the repository
    // schema. It is used only for the response files read from testData/result.
    InputStream[] schemas_v3 = new InputStream[] {

        getInputStream("com/lanbelor/xds/xsd/v3/soapEnvelope.xsd"),
        getInputStream("com/lanbelor/xds/xsd/v3/include.xsd"),
        getInputStream("com/lanbelor/xds/xsd/v3/xml.xsd"),
        getInputStream("com/lanbelor/xds/xsd/v3/rim.xsd"),
        getInputStream("com/lanbelor/xds/xsd/v3/rs.xsd"),
        getInputStream("com/lanbelor/xds/xsd/v3/lcm.xsd"),
        getInputStream("com/lanbelor/xds/xsd/v3/XDS.b_DocumentRepository.xsd")

    };
    // Single pass; repository messages are not checked against the WSDL schema copies.
    validator.validate(query, schemas_v3);
  }

}
