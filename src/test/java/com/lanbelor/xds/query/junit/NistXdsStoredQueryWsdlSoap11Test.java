package com.lanbelor.xds.query.junit;

import com.lanbelor.xds.io.XdsB11Endpoint;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.DicomSet;
import com.lanbelor.xds.metadata.DocumentResponse;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.query.exception.DoubleQueryArgumentException;
import com.lanbelor.xds.query.exception.MissingQueryArgumentException;
import com.lanbelor.xds.query.exception.QueryCreationException;
import com.lanbelor.xds.query.exception.QueryFailedException;
import com.lanbelor.xds.query.exception.ResultParserException;
import com.lanbelor.xds.query.exception.SoapRequestException;
import com.lanbelor.xds.query.junit.base.XdsStoredQueryWsdlTestBase;
import com.lanbelor.xds.query.metadata.AssociationItem;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderContent;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xds.query.metadata.SubmissionSetContent;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;
import com.lanbelor.xds.query.stored.XdsStoredQuery;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.DOMException;

/**
 * JUnit test class
 * 
 *
 */
public class NistXdsStoredQueryWsdlSoap11Test extends XdsStoredQueryWsdlTestBase
{


 
	/**
	 * Patient ids in HL7 CX form: the id, three empty components, then the assigning authority as
	 * &OID&ISO.
	 */
	public static String pat1 = "9e0068b0f77e432^^^&1.3.6.1.4.1.21367.2005.3.7&ISO";
	
	public static String pat2 = "ae89f7f2abdd4f0^^^&1.3.6.1.4.1.21367.2005.3.7&ISO";

	public static String pat3 = "9d5578309f3a49c^^^&1.3.6.1.4.1.21367.2005.3.7&ISO";

	public static String pat4 = "93dba8a81d114fa^^^&1.3.6.1.4.1.21367.2005.3.7&ISO";
	
	
	
	
	/**
	 * Set up before Class
	 * @throws Exception 
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception
	{
		
		// Plain HTTP registry; the SOAP 1.2 subclass reuses this URL with another endpoint type.
		registry_url = "http://ihexds.nist.gov:9080/tf5/services/xdsregistryb";
		// The SOAP 1.1 endpoint is the default for every test in this class.
		endpoint = new XdsB11Endpoint(registry_url, null);

	}

	
	/**
	 * Sets up query
	 */
	@Before
	public void setUp()
		throws Exception
	{
		// A null consumer means no keystores are supplied.
		createQuery(null);
	}


	/**
	 * Tears down query
	 * @throws Exception 
	 */
	@After
	public void tearDown() throws Exception
	{
	}


	
	/**
	 * Queries for documents
	 * @throws DOMException 
	 * @throws MissingQueryArgumentException 
	 * @throws ParserConfigurationException 
	 * @throws QueryCreationException 
	 * @throws SoapRequestException 
	 * @throws QueryFailedException 
	 * @throws ResultParserException 
	 */
	@Test
	public void findDocumentsStoredQuery()
		throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException
	{
		XdsStoredQuery query = getXdsQuery("11936");
		
		List<DocumentItem> item = query.getDocumentsForPatient(createAuditParameter(pat1), pat1, null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
		// The expected counts in these tests depend on the registry's data for each patient. If
		// the data changes, these numbers must change with it.
		Assert.assertEquals(3, item.size());
	}
	
	

	
	/**
	 * Queries for submission sets
	 * @throws DOMException 
	 * @throws MissingQueryArgumentException 
	 * @throws ParserConfigurationException 
	 * @throws QueryCreationException 
	 * @throws SoapRequestException 
	 * @throws QueryFailedException 
	 * @throws ResultParserException 
	 */
	@Test
	public void findSubmissionSetsStoredQuery()
		throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException
	{
		XdsStoredQuery query = getXdsQuery("11937");
		
		List<SubmissionSetItem> item = query.getSubmissionSetsForPatient(createAuditParameter(pat3), pat3, null, null, null, null, Identifier.Status_All);
		// pat3 is expected to hold 5 submission sets.
		Assert.assertEquals(5, item.size());
		
	}


	/**
	 * Queries for folders
	 * @throws DOMException 
	 * @throws MissingQueryArgumentException 
	 * @throws ParserConfigurationException 
	 * @throws QueryCreationException 
	 * @throws SoapRequestException 
	 * @throws QueryFailedException 
	 * @throws ResultParserException 
	 */
	@Test
	public void findFoldersStoredQuery()
		throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException
	{
		XdsStoredQuery query = getXdsQuery("11938");
		
		List<FolderItem> item = query.getFoldersForPatient(createAuditParameter(pat1), pat1, null, null, Identifier.Status_All);
		// pat1 is expected to have 2 folders; later tests rely on this same count.
		Assert.assertEquals(2, item.size());

	}
	

	/**
	 * Queries for all
	 * @throws DOMException 
	 * @throws MissingQueryArgumentException 
	 * @throws ParserConfigurationException 
	 * @throws QueryCreationException 
	 * @throws SoapRequestException 
	 * @throws QueryFailedException 
	 * @throws ResultParserException 
	 */
	@Test
	public void getAllStoredQuery()
		throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException
	{
		XdsStoredQuery query = getXdsQuery("11939");
		
		// All three status filters are set to all, and the final flag is false. The test expects 2
		// folders and no documents for pat1.
		PatientContent content = query.getAllForPatient(createAuditParameter(pat1), pat1, Identifier.Status_All, Identifier.Status_All, Identifier.Status_All, null, null, false);
		Assert.assertEquals(2,content.getFolders().size());
		Assert.assertEquals(0, content.getDocuments().size());
	}
	
	

	/**
	 * Queries for documents and then just this document
	 * @throws DOMException 
	 * @throws MissingQueryArgumentException 
	 * @throws ParserConfigurationException 
	 * @throws QueryCreationException 
	 * @throws SoapRequestException 
	 * @throws QueryFailedException 
	 * @throws ResultParserException 
	 * @throws DoubleQueryArgumentException 
	 */
	@Test
	public void getDocumentsStoredQuery()
		throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException, DoubleQueryArgumentException
	{
		// The query id string is passed to getXdsQuery as given.
		XdsStoredQuery query = getXdsQuery("11936.11940");
		
		List<DocumentItem> item = query.getDocumentsForPatient(createAuditParameter(pat2), pat2, null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
		Assert.assertEquals(1, item.size());
		
		query = getXdsQuery("11940");
		
		// Looks up the first result again by UUID, in that item's home community, so exactly one
		// item is expected back.
		item = query.getDocuments(createAuditParameter(pat2), new String[] {item.get(0).getUUID()}, null, item.get(0).getHomeCommunityID());
		Assert.assertEquals(1, item.size());
		
	}
	


	/**
	 * Queries for folders and then the first folder
	 * @throws DOMException 
	 * @throws MissingQueryArgumentException 
	 * @throws ParserConfigurationException 
	 * @throws QueryCreationException 
	 * @throws SoapRequestException 
	 * @throws QueryFailedException 
	 * @throws ResultParserException 
	 * @throws DoubleQueryArgumentException 
	 */
	@Test
	public void getFoldersStoredQuery()
		throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException, DoubleQueryArgumentException
	{

		XdsStoredQuery query = getXdsQuery("11938.11941");
		
		List<FolderItem> item = query.getFoldersForPatient(createAuditParameter(pat1), pat1, null, null, Identifier.Status_All);
		Assert.assertEquals(2, item.size());
		
		query = getXdsQuery("11941");
		
		// Looks up only the first folder by UUID, so the result size must be 1.
		item = query.getFolders(createAuditParameter(pat1), new String[] {item.get(0).getUUID()}, null, item.get(0).getHomeCommunityID());
		Assert.assertEquals(1, item.size());
	}
	


	/**
	 * Queries for documents, and then the associations of the first document
	 * @throws DOMException 
	 * @throws MissingQueryArgumentException 
	 * @throws ParserConfigurationException 
	 * @throws QueryCreationException 
	 * @throws SoapRequestException 
	 * @throws QueryFailedException 
	 * @throws ResultParserException 
	 */
	@Test
	public void getAssociationsStoredQuery()
		throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException
	{
		XdsStoredQuery query = getXdsQuery("11936.11942");
		
		List<DocumentItem> item = query.getDocumentsForPatient(createAuditParameter(pat2), pat2, null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
		Assert.assertEquals(1, item.size());
		
		query = getXdsQuery("11942");
		// Exactly one association is expected for pat2's only document.
		List<AssociationItem> association = query.getAssociations(createAuditParameter(pat2), new String[] {item.get(0).getUUID()}, item.get(0).getHomeCommunityID());
		Assert.assertEquals(1, association.size());
		
	}

	

	/**
	 * Queries for documents, and then queries for the first document with its associations
	 * @throws DOMException 
	 * @throws MissingQueryArgumentException 
	 * @throws ParserConfigurationException 
	 * @throws QueryCreationException 
	 * @throws SoapRequestException 
	 * @throws QueryFailedException 
	 * @throws ResultParserException 
	 * @throws DoubleQueryArgumentException 
	 * 
	 */
	@Test
	public void getDocumentsAndAssociationsStoredQuery()
		throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException, DoubleQueryArgumentException
	{
		XdsStoredQuery query = getXdsQuery("11936.11942");
		
		List<DocumentItem> item = query.getDocumentsForPatient(createAuditParameter(pat2), pat2, null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
		Assert.assertEquals(1, item.size());

		query = getXdsQuery("11943");
		
		// Exactly one document comes back even though associations are also requested.
		item = query.getDocumentsAndAssociations(createAuditParameter(pat2), new String[] {item.get(0).getUUID()}, null, item.get(0).getHomeCommunityID());
		Assert.assertEquals(1, item.size());

	}
	
	

	/**
	 * Queries for folder, and then queries for the submissionsets of the folder
	 * @throws DOMException 
	 * @throws MissingQueryArgumentException 
	 * @throws ParserConfigurationException 
	 * @throws QueryCreationException 
	 * @throws SoapRequestException 
	 * @throws QueryFailedException 
	 * @throws ResultParserException 
	 */
	@Test
	public void getSubmissionSetsStoredQuery()
		throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException
	{
		
		XdsStoredQuery query = getXdsQuery("11938.11944");
		
		List<FolderItem> item = query.getFoldersForPatient(createAuditParameter(pat1), pat1, null, null, Identifier.Status_All);
		Assert.assertEquals(2, item.size());

		String uuid = null;
		
		// Picks the folder whose description is "11969". If several match, the last one wins. If
		// none matches, uuid stays null and null is sent on. A folder with a null description
		// throws NullPointerException.
		for(int i=0; i<item.size(); i++)
		{
			if(item.get(i).getDescription().equals("11969")){
				uuid = item.get(i).getUUID();
			}
		}
		
		query = getXdsQuery("11944");
		// The home community is taken from the first folder, not from the matched one.
		List<SubmissionSetItem>	ssi = query.getSubmissionSets(createAuditParameter(pat1), new String[] {uuid}, item.get(0).getHomeCommunityID());
		Assert.assertEquals(1, ssi.size());

	}
	
	

	/**
	 * Queries for IDs of a submission set, and then queries for a detailed query for the same submission set
	 * @throws DOMException 
	 * @throws MissingQueryArgumentException 
	 * @throws ParserConfigurationException 
	 * @throws QueryCreationException 
	 * @throws SoapRequestException 
	 * @throws QueryFailedException 
	 * @throws ResultParserException 
	 * @throws DoubleQueryArgumentException 
	 */
	@Test
	public void getSubmissionSetAndContentsStoredQuery()
		throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException, DoubleQueryArgumentException
	{
		
		XdsStoredQuery query = getXdsQuery("11937.11945");
		
		List<SubmissionSetItem> item = query.getSubmissionSetsForPatient(createAuditParameter(pat2), pat2, null, null, null, null, Identifier.Status_All);
		Assert.assertEquals(1, item.size());

		query = getXdsQuery("11945");
		
		SubmissionSetContent content = query.getSubmissionSetContents(createAuditParameter(pat2), item.get(0).getUUID(), null, null, null, item.get(0).getHomeCommunityID());
		// The submission set of pat2 is expected to contain 2 documents.
		Assert.assertEquals(2, content.getDocuments().size());
	}


	/**
	 * Queries for folders, then queries for a detailed query for one folder, that belongs to the query in the beginning
	 * @throws DOMException 
	 * @throws MissingQueryArgumentException 
	 * @throws ParserConfigurationException 
	 * @throws QueryCreationException 
	 * @throws SoapRequestException 
	 * @throws QueryFailedException 
	 * @throws ResultParserException 
	 * @throws DoubleQueryArgumentException 
	 */
	@Test
	public void getFolderAndContentsStoredQuery()
		throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException, DoubleQueryArgumentException
	{
		
		XdsStoredQuery query = getXdsQuery("11938.11946");
		
		List<FolderItem> folders = query.getFoldersForPatient(createAuditParameter(pat1), pat1, null, null, Identifier.Status_All);
		Assert.assertEquals(2, folders.size());
		
		String uuid = null;
		
		// Same selection as above: last match on "11969" wins, and uuid stays null if nothing
		// matches.
		for(int i=0; i<folders.size(); i++)
		{
			if(folders.get(i).getDescription().equals("11969")){
				uuid = folders.get(i).getUUID();
			}
		}

		query = getXdsQuery("11946");
		
		// The home community again comes from the first folder in the list.
		FolderContent content = query.getFolderContents(createAuditParameter(pat1), uuid, null, null, null, folders.get(0).getHomeCommunityID());
		
		Assert.assertEquals(2, content.getDocuments().size());
	
	}
	

	/**
	 * Queries for documents, and then queries for the folders of one of these documents
	 * @throws DOMException 
	 * @throws MissingQueryArgumentException 
	 * @throws ParserConfigurationException 
	 * @throws QueryCreationException 
	 * @throws SoapRequestException 
	 * @throws QueryFailedException 
	 * @throws ResultParserException 
	 * @throws DoubleQueryArgumentException 
	 */
	@Test
	public void getFoldersForDocumentStoredQuery()
		throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException, DoubleQueryArgumentException
	{
		
		XdsStoredQuery query = getXdsQuery("11936.11947");
		
		List<DocumentItem> item = query.getDocumentsForPatient(createAuditParameter(pat1), pat1, null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
		Assert.assertEquals(3, item.size());
		
	
		String uuid = null;
		
		// Selects the document described as "11970". If several match, the last one wins. If none
		// matches, uuid stays null.
		for(int i=0; i<item.size(); i++)
		{
			if(item.get(i).getDescription().equals("11970")){
				uuid = item.get(i).getUUID();
			}
		}

		query = getXdsQuery("11947");
		
		// The home community comes from the first document, not from the matched one.
		List<FolderItem> fi = query.getFoldersForDocument(createAuditParameter(pat1), uuid, null, item.get(0).getHomeCommunityID());

		Assert.assertEquals(1,fi.size());
	}
	

	/**
	 * Queries for documents, then queries for the documents that are replacements of one of these documents
	 * @throws DOMException 
	 * @throws MissingQueryArgumentException 
	 * @throws ParserConfigurationException 
	 * @throws QueryCreationException 
	 * @throws SoapRequestException 
	 * @throws QueryFailedException 
	 * @throws ResultParserException 
	 * @throws DoubleQueryArgumentException 
	 */
	@Test
	public void getRelatedDocumentsStoredQuery()
		throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException, DoubleQueryArgumentException
	{
		
		XdsStoredQuery query = getXdsQuery("11936.11948");
		
		List<DocumentItem> item = query.getDocumentsForPatient(createAuditParameter(pat3), pat3, null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
		Assert.assertEquals(6, item.size());
		
	
		String uuid = null;
		
		for(int i=0; i<item.size(); i++)
		{
			// Selects the document described as "12049". If several match, the last one wins.
			if(item.get(i).getDescription().equals("12049")){
				uuid = item.get(i).getUUID();
			}
		}

		query = getXdsQuery("11948");
		
		// Only replacement ("RPLC") associations are requested; 2 related documents are expected.
		item = query.getRelatedDocuments(createAuditParameter(pat3), uuid, null, new String[] {"RPLC"}, item.get(0).getHomeCommunityID());
		
		Assert.assertEquals(2,item.size());
		
	}
	

	/**
	 * Queries for documents, then retrieves the first of them
	 * @throws Exception 
	 */
	@Test
	public void retrieveDocuments()
		throws Exception
	{
		XdsStoredQuery query = getXdsQuery("11936.12023");
		
		List<DocumentItem> item = query.getDocumentsForPatient(createAuditParameter(pat3), pat3, null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
		// The first of pat3's 6 documents is the one retrieved.
		Assert.assertEquals(6, item.size());

		// retrieve URL separated from registry URL so that the registry url can be over https and the retrieve documents over ip
		if (retrieve_url != null)
			query.setSoapEndpoint(new XdsB11Endpoint(retrieve_url, null));
		
		query = getXdsQuery("12023");
		
		// retrieve documents
		InputStream in = query.retrieveDocument(createAuditParameter(pat3), item.get(0)).getDocumentStream();
		Assert.assertNotNull(in);
				
		try (in; OutputStream out = new FileOutputStream("WsdlRetrievedDocument"))
		{
			// 64 KiB chunks; only the bytes actually read are written.
			byte[] buffer = new byte[65536];
			int bytes = 0;
			while ((bytes = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, bytes);
			}
		}
	}

	/**
	 * Retrieves an imaging document and prints the elapsed times
	 * @throws Exception 
	 */
	@Test
	public void retrieveImagingDocuments()
	throws Exception
	{
		
		System.out.println("hdsgfdJFHJkdhfjAHJahjfdjhfh");
		
		// Three intervals are printed: query setup, the retrieve call, and the copy to file.
		long start = System.currentTimeMillis();
	
		
		
		XdsStoredQuery query = getXdsQuery("retrieveImagingDocuments");
		
	    // A fixed local SOAP 1.2 endpoint, used whatever endpoint type the class set up.
	    query.setSoapEndpoint(new XdsB12Endpoint("http://localhost:8080/XDSI/source", null));
	
	    
	    System.out.println("---> "+(System.currentTimeMillis()-start));
	    start = System.currentTimeMillis();


	    
		
		// A single DicomSet, so exactly one response is expected.
		DicomSet[] ds = {new DicomSet("1.2.3.4.5", "1.2.40.0.13.1.1.192.168.0.2.20060712144818517.32768", "1.2.40.0.13.1.1.192.168.0.2.20060712144818517.32769", "1.2.40.0.13.1.1.192.168.0.2.20060712144818517.32770", null, null)};

		List<DocumentResponse> in = query.retrieveImagingDocument(createAuditParameter(pat3), ds);
		Assert.assertNotNull(in);
		Assert.assertEquals(1, in.size());
		
	    System.out.println("---> "+(System.currentTimeMillis()-start));
	    start = System.currentTimeMillis();
		
		// The file is written to the working directory, and a repeated run overwrites it.
		try (InputStream document = in.get(0).getDocumentStream(); OutputStream out = new FileOutputStream("RetrievedImagingDocument"))
		{
			byte[] buffer = new byte[65536];
			int bytes = 0;
			while ((bytes = document.read(buffer)) != -1)
			{
				out.write(buffer, 0, bytes);
			}
		}

	    
	    System.out.println("---> "+(System.currentTimeMillis()-start));

		
	}
	
	
	
	
}
