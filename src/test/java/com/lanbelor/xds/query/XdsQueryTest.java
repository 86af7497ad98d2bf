/*
 * Tests the query side of the XDS consumer without a network. Two tests parse saved registry
 * responses with ResultParser.parseAll and check the folder and document tree it builds and the
 * JSON its items give. One test checks that DocumentItem still accepts an association after its
 * list was set to null. The rest build stored query documents through the XdsDocumentEntryQuery
 * and XdsFolderQuery singletons, and read the values back by Slot name with the slot helper, or
 * expect the builders to reject bad arguments.
 */
package com.lanbelor.xds.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lanbelor.junit.TestTools;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.query.exception.DoubleQueryArgumentException;
import com.lanbelor.xds.query.exception.MissingQueryArgumentException;
import com.lanbelor.xds.query.metadata.AssociationItem;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xds.query.stored.XdsDocumentEntryQuery;
import com.lanbelor.xds.query.stored.XdsFolderQuery;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.DateTimeRange;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.validation.XmlValidator;

import java.io.InputStream;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XdsQueryTest extends TestTools
{
	/**
	 * Patient id in HL7 CX form, with the assigning authority after "^^^&". It is both the id
	 * expected from the parsed response and the one passed to findDocuments.
	 */
	private static final String PATIENT = "002.11896981567370^^^&XdsDomain&ISO";

	@Test
	public void getAllResponseGivesFoldersHoldingTheirDocuments() throws Exception
	{
		Document response = new XmlReader().read(getInputStream("testData/result/response.xml"));
		PatientContent content = new ResultParser().parseAll(null, response.getDocumentElement(), false);

		assertEquals(PATIENT, content.getPatientID());
		assertEquals(1, content.getFolders().size());
		FolderItem folder = content.getFolders().get(0);
		assertEquals("Referral 11969", folder.getName());
		// Both documents of the folder are attached to it in response order, Lab before Imaging,
		// and they share the folder's submission set.
		assertEquals(2, folder.getDocuments().size());
		assertEquals("Lab", folder.getDocuments().get(0).getName());
		assertEquals("Imaging", folder.getDocuments().get(1).getName());
		assertEquals(folder.getSubmissionSet(), folder.getDocuments().get(0).getSubmissionSet());
		// The replaced report is the one top-level document; its replacement is its child.
		assertEquals(1, content.getDocuments().size());
		DocumentItem replaced = content.getDocuments().get(0);
		assertEquals("Report v1", replaced.getName());
		assertEquals("Report v2", replaced.getChildDocuments().get(0).getName());
		// The child document carries the type of the association that links it to the document it
		// replaces.
		assertEquals("urn:ihe:iti:2007:AssociationType:RPLC", replaced.getChildDocuments().get(0).getParentDocumentRelationship());
	}

	@Test
	public void parsedItemsGiveJson() throws Exception
	{
		Document response = new XmlReader().read(getInputStream("testData/result/soap_long_uri.xml"));
		PatientContent content = new ResultParser().parseAll(null, response.getDocumentElement(), false);
		DocumentItem document = content.getDocuments().get(0);

		// The JSON text is parsed back so the fields are compared by key, whatever the key order
		// or spacing.
		JSONObject json = new JSONObject(document.toJSONString());
		assertEquals("11490-0", json.getJSONObject("classCode").getString("code"));
		assertEquals("Kidney", json.getJSONArray("eventCodeList").getJSONObject(0).getString("displayName"));
		// Times keep the digit form of the metadata: 20100305120000 is 2010-03-05 12:00:00.
		assertEquals("20100305120000", json.getString("serviceStartTime"));
		assertEquals(1024, json.getLong("size"));
		assertEquals("application/pdf", json.getString("mimeType"));
		assertEquals("^Welby^Marcus", json.getJSONArray("author").getJSONObject(0).getString("authorPerson"));
		// The submission set has its own author, apart from the author of the document.
		json = new JSONObject(document.getSubmissionSet().toJSONString());
		assertEquals("^Dopplemeyer^Sherry", json.getJSONArray("author").getJSONObject(0).getString("authorPerson"));

		response = new XmlReader().read(getInputStream("testData/result/response.xml"));
		FolderItem folder = new ResultParser().parseAll(null, response.getDocumentElement(), false).getFolders().get(0);
		// The folder's lastUpdateTime string goes into the JSON unchanged.
		assertEquals(folder.getLastUpdateTime(), new JSONObject(folder.toJSONString()).getString("lastUpdateTime"));
	}

	@Test
	public void associationIsAddedAfterTheListWasSetToNull()
	{
		DocumentItem document = new DocumentItem("urn:uuid:d1");
		// With the list set to null, addAssociationItem must create a new list instead of failing
		// on null.
		document.setAssociationItems(null);
		document.addAssociationItem(new AssociationItem(null, "urn:uuid:a1", "urn:uuid:s1", "urn:uuid:d1", "urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember"));
		assertEquals("urn:uuid:a1", document.getAssociationItems().get(0).getId());
	}

	@Test(expected = MissingQueryArgumentException.class)
	public void findDocumentsWithoutPatientIdIsRejected() throws Exception
	{
		// Without a patient id, findDocuments throws MissingQueryArgumentException and builds no
		// query.
		XdsDocumentEntryQuery.getInstance().findDocuments(null, null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
	}

	@Test
	public void getDocumentsAndGetFoldersTakeOneKindOfId() throws Exception
	{
		// Entry UUIDs and unique ids together make the query ambiguous, so getDocuments and
		// getFolders both throw DoubleQueryArgumentException.
		try {
			XdsDocumentEntryQuery.getInstance().getDocuments(new String[] { "urn:uuid:1" }, new String[] { "1.2.3" }, null, null, null);
			fail();
		}
		catch (DoubleQueryArgumentException e) {
		}
		try {
			XdsFolderQuery.getInstance().getFolders(new String[] { "urn:uuid:1" }, new String[] { "1.2.3" }, null, null, null);
			fail();
		}
		catch (DoubleQueryArgumentException e) {
		}
		// Empty arrays count as absent: only the UUID is given here, so no exception is thrown.
		Document query = XdsFolderQuery.getInstance().getFolders(new String[] { "urn:uuid:1" }, new String[0], new String[0], null, null);
		// A list value is written as single-quoted strings inside parentheses.
		assertEquals("('urn:uuid:1')", slot(query, "$XDSFolderEntryUUID"));
	}

	@Test
	public void filteredFindDocumentsSendsIti18ValuesAndValidates() throws Exception
	{
		// clear() zeroes every field, and month 2 is March because Calendar counts months from 0.
		// The lower bound is therefore 2010-03-05 00:00:00 UTC, which is expected as
		// 20100305000000.
		GregorianCalendar from = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		from.clear();
		from.set(2010, 2, 5);
		Document query = XdsDocumentEntryQuery.getInstance().findDocuments(PATIENT, new CodeQueryParameter(new String[] { "11490-0" }, new String[] { "2.16.840.1.113883.6.1" }),
			null, null, new DateTimeRange(from, null), null, null, null, null, null, new String[] { "O'Neil" }, null, new String[] { "Approved" }, null, "1", null);

		assertEquals("'" + PATIENT + "'", slot(query, "$XDSDocumentEntryPatientId"));
		// The short status "Approved" is expanded to the full ebRIM StatusType URN.
		assertEquals("('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved')", slot(query, "$XDSDocumentEntryStatus"));
		// Code and coding scheme are joined as code^^scheme.
		assertEquals("('11490-0^^2.16.840.1.113883.6.1')", slot(query, "$XDSDocumentEntryClassCode"));
		assertEquals("20100305000000", slot(query, "$XDSDocumentEntryCreationTimeFrom"));
		// A range with no upper bound writes no To slot at all, so slot finds nothing and returns
		// null.
		assertEquals(null, slot(query, "$XDSDocumentEntryCreationTimeTo"));
		// A quote inside a value is doubled: O'Neil becomes 'O''Neil'.
		assertEquals("('O''Neil')", slot(query, "$XDSDocumentEntryAuthorPerson"));
		assertEquals("1", slot(query, "$MetadataLevel"));
		// The built query must also be valid against the ebXML RegRep 3.0 schemas.
		new XmlValidator().validate(query, new InputStream[] { getInputStream("com/lanbelor/xds/xsd/v3/xml.xsd"), getInputStream("com/lanbelor/xds/xsd/v3/rim.xsd"),
			getInputStream("com/lanbelor/xds/xsd/v3/rs.xsd"), getInputStream("com/lanbelor/xds/xsd/v3/query.xsd") });
	}

	/**
	 * Returns the text of the first Slot in the rim namespace whose name attribute matches, or
	 * null if none does. getTextContent joins the text of all descendants, so a slot with several
	 * values gives them run together.
	 */
	private static String slot(Document query, String name)
	{
		NodeList slots = query.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Slot");
		for (int i = 0; i < slots.getLength(); i++)
			if (name.equals(((Element) slots.item(i)).getAttribute("name")))
				return slots.item(i).getTextContent();
		return null;
	}
}
