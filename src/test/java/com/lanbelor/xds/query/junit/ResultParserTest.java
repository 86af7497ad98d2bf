/*
 * Reads five SOAP query responses from test resources into DOM documents once per class, and runs
 * them, plus two more files read inside their own tests, through one shared ResultParser via
 * parseAll. The URI tests check the extracted patient ID, one document with a submission set, no
 * folders and the document's URI. parsePartialSuccess reads the parser's partial-success error
 * list after parsing. sortVersion builds a version chain by feeding items to sortDocumentVersion
 * one at a time, and several tests only print, so they fail only when parsing throws.
 */
package com.lanbelor.xds.query.junit;

import com.lanbelor.junit.TestTools;
import com.lanbelor.xds.query.PartialError;
import com.lanbelor.xds.query.ResultParser;
import com.lanbelor.xds.query.exception.ResultParserException;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xml.reader.XmlReader;

import java.util.List;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;
import org.w3c.dom.Document;

public class ResultParserTest extends TestTools {
	private static Document result_long_multi_uri = null;
	private static Document result_long_uri = null;
	private static Document result_multi_uri = null;
	private static Document result_uri = null;
	private static Document result_partial_success = null;
	/**
	 * Created once and shared by every test in the class, so any state the parser keeps is shared
	 * too; parsePartialSuccess reads the error list right after its own parseAll call, so keep
	 * those two calls together.
	 */
	private static ResultParser parser = null;

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		parser = new ResultParser();
		XmlReader reader = new XmlReader();
		// Each fixture is parsed once here; an exception from any read stops the whole class
		// before a single test runs.
		result_long_multi_uri = reader.read(getInputStream("testData/result/soap_long_multi_uri.xml"));
		result_long_uri = reader.read(getInputStream("testData/result/soap_long_uri.xml"));
		result_multi_uri = reader.read(getInputStream("testData/result/soap_multi_uri.xml"));
		result_uri = reader.read(getInputStream("testData/result/soap_uri.xml"));
		result_partial_success = reader.read(getInputStream("testData/result/soap_partial_success.xml"));
	}
	
	@Test
	public void catTest() throws Exception {
		XmlReader reader = new XmlReader();
		Document response = reader.read(getInputStream("testData/result/response.xml"));
		// Like every parse call in this class it passes null and false; the result is only
		// printed, so this test passes whenever parsing does not throw.
		PatientContent content = parser.parseAll(null, response.getDocumentElement(), false);
		System.out.println(content);
	}
	
	/**
	 * Skipped by JUnit; when enabled it asserts only that parsing gives content, then prints the
	 * submission set of each document, each folder and each document inside a folder.
	 */
	@Ignore
	@Test
	public void missingMetadataTest() throws Exception {
		XmlReader reader = new XmlReader();
		Document response = reader.read(getInputStream("testData/result/NewFile.xml"));
		PatientContent content = parser.parseAll(null, response.getDocumentElement(), false);
		Assert.assertNotNull(content);
		System.out.println(content);
		
		System.out.println("Documents " + content.getDocuments().size());
		for (int i=0;i<content.getDocuments().size();i++) {
			System.out.println("DSS " + content.getDocuments().get(i).getSubmissionSet());
		}
		
		System.out.println("Folders " + content.getFolders().size());
		for (int i=0;i<content.getFolders().size();i++) {
			System.out.println("FSS " + content.getFolders().get(i).getSubmissionSet());

			// Index ii walks the documents of folder i.
			for (int ii=0;ii < content.getFolders().get(i).getDocuments().size();ii++ ) {
				System.out.println("FDSS " + content.getFolders().get(i).getDocuments().get(ii).getSubmissionSet());

			}
			
		}
	}
	
	@Test
	public void parseLongMultiUri() throws ResultParserException {
		PatientContent content = parser.parseAll(null, result_long_multi_uri.getDocumentElement(), false);
		Assert.assertNotNull(content);
		Assert.assertEquals(1, content.getDocuments().size());
		Assert.assertNotNull(content.getDocuments().get(0).getSubmissionSet());
		Assert.assertEquals(0, content.getFolders().size());
		Assert.assertEquals("002.11896981567370^^^&XdsDomain&ISO", content.getPatientID());
		// The expected repuid here runs to its last component, as in parseMultiUri, while
		// parseLongUri and parseUri expect a repuid that stops earlier, so each expected string
		// must match its own fixture.
		Assert.assertEquals("http://localhost:8081/XDS/Document?docuid=1.2.40.0.10.1.6.1.1.1.377.1.1.3.2^EB1000000000000001000066704100035&repuid=2.16.840.1.113662.2.1.53", content.getDocuments().get(0).getURI());
	}
	
	@Test
	public void parseLongUri() throws ResultParserException {
		PatientContent content = parser.parseAll(null, result_long_uri.getDocumentElement(), false);
		Assert.assertNotNull(content);
		Assert.assertEquals(1, content.getDocuments().size());
		Assert.assertNotNull(content.getDocuments().get(0).getSubmissionSet());
		Assert.assertEquals(0, content.getFolders().size());
		Assert.assertEquals("002.11896981567370^^^&XdsDomain&ISO", content.getPatientID());
		Assert.assertEquals("http://localhost:8081/XDS/Document?docuid=1.2.40.0.10.1.6.1.1.1.377.1.1.3.2^EB1000000000000001000066704100035&repuid=2.16.840", content.getDocuments().get(0).getURI());
	}
	
	@Test
	public void parseMultiUri() throws ResultParserException {
		PatientContent content = parser.parseAll(null, result_multi_uri.getDocumentElement(), false);
		Assert.assertNotNull(content);
		Assert.assertEquals(1, content.getDocuments().size());
		Assert.assertNotNull(content.getDocuments().get(0).getSubmissionSet());
		Assert.assertEquals(0, content.getFolders().size());
		Assert.assertEquals("002.11896981567370^^^&XdsDomain&ISO", content.getPatientID());
		Assert.assertEquals("http://localhost:8081/XDS/Document?docuid=1.2.40.0.10.1.6.1.1.1.377.1.1.3.2^EB1000000000000001000066704100035&repuid=2.16.840.1.113662.2.1.53", content.getDocuments().get(0).getURI());
	}
	
	@Test
	public void parseUri() throws ResultParserException {
		PatientContent content = parser.parseAll(null, result_uri.getDocumentElement(), false);
		Assert.assertNotNull(content);
		Assert.assertEquals(1, content.getDocuments().size());
		Assert.assertNotNull(content.getDocuments().get(0).getSubmissionSet());
		Assert.assertEquals(0, content.getFolders().size());
		Assert.assertEquals("002.11896981567370^^^&XdsDomain&ISO", content.getPatientID());
		Assert.assertEquals("http://localhost:8081/XDS/Document?docuid=1.2.40.0.10.1.6.1.1.1.377.1.1.3.2^EB1000000000000001000066704100035&repuid=2.16.840", content.getDocuments().get(0).getURI());
	}
	
	@Test
	public void parsePartialSuccess() throws ResultParserException {
		// The returned content is ignored; only the errors collected during this parse are
		// checked.
		parser.parseAll(null, result_partial_success.getDocumentElement(), false);
		List<PartialError> error = parser.getPartialSuccessErrorList();
		// Three errors are expected, but only the first is checked in detail: a non-null location,
		// its code context and its error code.
		Assert.assertEquals(3, error.size());
		Assert.assertNotNull(error.get(0).getLocation());
		Assert.assertEquals("Error: wrong ActionType (urn:ihe:iti:2007:RegistryStoredQueryResponse) for XDSRepository", error.get(0).getCodeContext());
		Assert.assertEquals("XDSRepositoryMetadataError", error.get(0).getErrorCode());
	}
	
	@Test
	public void sortVersion() throws Exception {
		// Each item has the same ID and version: first 9 against a root of 7, then 5, 2, 3, 4, 6
		// and 1 in mixed order.
		DocumentItem di1 = new DocumentItem("9");
		di1.setVersion("9");
		DocumentItem root = new DocumentItem("7");
		root.setVersion("7");
		// root takes each return value, and the chain is later walked from it, so the returned
		// item is treated as the head.
		root = parser.sortDocumentVersion(di1, root);
		
		di1 = new DocumentItem("5");
		di1.setVersion("5");
		root = parser.sortDocumentVersion(di1, root);

		di1 = new DocumentItem("2");
		di1.setVersion("2");
		root = parser.sortDocumentVersion(di1, root);
		
		di1 = new DocumentItem("3");
		di1.setVersion("3");
		root = parser.sortDocumentVersion(di1, root);
		
		di1 = new DocumentItem("4");
		di1.setVersion("4");
		root = parser.sortDocumentVersion(di1, root);
		
		di1 = new DocumentItem("6");
		di1.setVersion("6");
		root = parser.sortDocumentVersion(di1, root);
		
		di1 = new DocumentItem("1");
		di1.setVersion("1");
		root = parser.sortDocumentVersion(di1, root);
		
		// No assertion follows; versions are printed from the head back along
		// getPreviousVersionDocument, and the loop moves root itself, so the head reference is
		// gone afterwards.
		System.out.println(root.getVersion());
		while (root.getPreviousVersionDocument() != null) {
			System.out.println(root.getPreviousVersionDocument().getVersion());
			root = root.getPreviousVersionDocument();
		}
	}
}
