/*
 * Turns the SOAP body of an ebXML AdhocQueryResponse into document, folder, submission set,
 * association and object reference items, and links them into patient, folder or submission set
 * content; it also pulls document bytes out of a RetrieveDocumentSetResponse. Every public parse
 * method goes through parse, which records the RegistryError list and sorts the top-level registry
 * objects by element name; link then wires submission sets, folders and parent documents together
 * from the associations. The only instance state is partialErrors, so getPartialSuccessErrorList
 * reflects only the most recent parse or extract call.
 */
package com.lanbelor.xds.query;

import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.CodeMetadata;
import com.lanbelor.xds.metadata.DocumentMetadataIntegrated;
import com.lanbelor.xds.metadata.DocumentResponse;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.query.exception.ResultParserException;
import com.lanbelor.xds.query.metadata.AssociationItem;
import com.lanbelor.xds.query.metadata.BaseContent;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderContent;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xds.query.metadata.SubmissionSetContent;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses ebXML registry responses (AdhocQueryResponse) into the query result model and extracts
 * documents from retrieve responses. The errors of the last parsed response are kept.
 */
public class ResultParser
{
	/**
	 * All element lookups match on these namespace URIs and local names, so whatever prefixes the
	 * response uses do not matter.
	 */
	private static final String RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	private static final String RS = "urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0";
	private static final String QUERY = "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0";
	private static final String XDSB = "urn:ihe:iti:xds-b:2007";

	/**
	 * A RegistryPackage whose classificationNode equals this value is read as a folder; packages
	 * with any other node become submission sets.
	 */
	private static final String FOLDER_NODE = "urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2";
	/**
	 * Identification scheme of a folder's uniqueId, used to recognise a folder whose package
	 * carries no classificationNode at all.
	 */
	private static final String FOLDER_UNIQUE_ID = "urn:uuid:75df8f67-9973-4fbe-a900-df66cefecc5a";
	/**
	 * Associations of this type go through the membership branch of link; every other type is
	 * treated as a document relationship.
	 */
	private static final String HAS_MEMBER = "urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember";

	/** Classification schemes and external identifiers, by IHE XDS metadata attribute */
	private static final Map<String, String> SCHEMES = new HashMap<String, String>();
	/**
	 * The array alternates scheme and attribute name, hence the step of two; several schemes share
	 * a name (two author, three patientId, three uniqueId) so documents, folders and submission
	 * sets are all read through one lookup table.
	 */
	static
	{
		String[] schemes = {
			"urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a", "classCode",
			"urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f", "confidentialityCode",
			"urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4", "eventCode",
			"urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d", "formatCode",
			"urn:uuid:f33fb8ac-18af-42cc-ae0e-ed0b0bdb91e1", "healthcareFacilityTypeCode",
			"urn:uuid:cccf5598-8b07-4b77-a05e-ae952c785ead", "practiceSettingCode",
			"urn:uuid:f0306f51-975f-434e-a61c-c59651d33983", "typeCode",
			"urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d", "author",
			"urn:uuid:a7058bb9-b4e4-4307-ba5b-e3f0ab85e12d", "author",
			"urn:uuid:aa543740-bdda-424e-8c96-df4873be8500", "contentTypeCode",
			"urn:uuid:1ba97051-7806-41a8-a48b-8fce7af683c5", "codeList",
			"urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427", "patientId",
			"urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446", "patientId",
			"urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a", "patientId",
			"urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab", "uniqueId",
			"urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8", "uniqueId",
			FOLDER_UNIQUE_ID, "uniqueId",
			"urn:uuid:554ac39e-e3fe-47fe-b233-965d2a147832", "sourceId" };
		for (int i = 0; i < schemes.length; i += 2)
			SCHEMES.put(schemes[i], schemes[i + 1]);
	}

	/**
	 * Replaced by a new list on each parse or extract, never cleared in place, so a list fetched
	 * earlier keeps the older errors.
	 */
	private List<PartialError> partialErrors = new ArrayList<PartialError>();

	/**
	 * The registry objects of one response.
	 */
	private static class Result
	{
		/**
		 * Each list holds the objects of one kind in the order they appear in the response.
		 */
		List<DocumentItem> documents = new ArrayList<DocumentItem>();
		List<FolderItem> folders = new ArrayList<FolderItem>();
		List<SubmissionSetItem> submissions = new ArrayList<SubmissionSetItem>();
		List<AssociationItem> associations = new ArrayList<AssociationItem>();
		List<ObjectRef> references = new ArrayList<ObjectRef>();
	}

	/**
	 * @return the RegistryErrors of the last parsed response (e.g. of a PartialSuccess)
	 */
	public List<PartialError> getPartialSuccessErrorList()
	{
		// Returns the stored list itself; before any parse it is empty.
		return partialErrors;
	}

	public List<DocumentItem> parseDocument(SOAPMessage message) throws ResultParserException
	{
		// Only attaches associations to the documents they touch; no parent, folder or submission
		// set links are made and no placeholders are created.
		Result result = parse(message, null);
		setDocumentRelationShip(result.documents, result.associations);
		return result.documents;
	}

	public PatientContent parseDocumentsAndRelation(SOAPMessage message) throws ResultParserException
	{
		Result result = parse(message, null);
		// Folders are passed as null, so folder packages in the response are ignored and folder
		// membership never applies; history linking is off.
		return createDocumentRelationShip(result.associations, result.submissions, null, result.documents, new PatientContent());
	}

	public List<ObjectRef> parseUUIDs(SOAPMessage message) throws ResultParserException
	{
		// Returns only the ObjectRef entries, with no linking; the other object kinds are parsed
		// and dropped.
		return parse(message, null).references;
	}

	public PatientContent parseAll(SOAPMessage message, boolean includeHistory) throws ResultParserException
	{
		// A null body makes parse read the SOAP body of the message.
		return parseAll(message, null, includeHistory);
	}

	/**
	 * @param message the response, read when body is null
	 * @param body an element holding the AdhocQueryResponse (e.g. the SOAP envelope or body)
	 * @param includeHistory link the versions of a document into a chain of previous versions
	 * @return documents outside folders, folders with their documents, submission sets and
	 *         associations, with the patient id of the content
	 */
	public PatientContent parseAll(SOAPMessage message, Element body, boolean includeHistory) throws ResultParserException
	{
		Result result = parse(message, body);
		// Unlike parseDocumentsAndRelation this passes the parsed folders, so documents inside
		// folders are taken off the top level.
		return createDocumentRelationShip(result.associations, result.submissions, result.folders, result.documents, new PatientContent(), includeHistory);
	}

	public List<AssociationItem> parseDocumentRelationShip(SOAPMessage message) throws ResultParserException
	{
		// The raw association list, unlinked, in response order.
		return parse(message, null).associations;
	}

	public List<FolderItem> parseFolder(SOAPMessage message) throws ResultParserException
	{
		return parse(message, null).folders;
	}

	public List<SubmissionSetItem> parseSubmissionSet(SOAPMessage message) throws ResultParserException
	{
		return parse(message, null).submissions;
	}

	public SubmissionSetContent parseSubmissionSetContent(SOAPMessage message) throws ResultParserException
	{
		Result result = parse(message, null);
		SubmissionSetContent content = new SubmissionSetContent();
		// link fills the content's folders, submission sets and associations and makes the cross
		// links; its list of top documents is not used here.
		link(result.associations, result.submissions, result.folders, result.documents, content, false);
		// Adds every parsed document whose size is not -1, including those with a parent or inside
		// a folder; placeholders made by link live only in link's own map and never reach this
		// list.
		for (DocumentItem document : result.documents)
			if (document.getSize() != -1)
				content.addDocument(document);
		return content;
	}

	public FolderContent parseFolderContent(SOAPMessage message) throws ResultParserException
	{
		Result result = parse(message, null);
		FolderContent content = new FolderContent();
		// Documents are not added to the content directly; they are reachable only through the
		// folders and submission sets that link wired up.
		link(result.associations, result.submissions, result.folders, result.documents, content, false);
		return content;
	}

	/**
	 * Adds to each document the associations that have it as source or target.
	 */
	public void setDocumentRelationShip(List<DocumentItem> documents, List<AssociationItem> associations)
	{
		// Nested loop over every pair, so the cost grows with associations times documents; a
		// self-association is added once because of the or.
		for (AssociationItem association : associations)
			for (DocumentItem document : documents)
				if (document.getUUID().equals(association.getSource()) || document.getUUID().equals(association.getTarget()))
					document.addAssociationItem(association);
	}

	public PatientContent createDocumentRelationShip(List<AssociationItem> associations, List<SubmissionSetItem> submissions, List<FolderItem> folders,
		List<DocumentItem> documents, PatientContent target)
	{
		return createDocumentRelationShip(associations, submissions, folders, documents, target, false);
	}

	/**
	 * Links the objects through their associations: submission sets to their members, folders to
	 * their documents, and related documents (replacement, transformation, addendum, signature)
	 * as child to their parent. A related document that is not in the list comes in as a
	 * placeholder with size -1. The target gets the documents that have no parent and are in no
	 * folder, all folders, submission sets and associations, and, if it has none, the patient id
	 * of the first object.
	 */
	public PatientContent createDocumentRelationShip(List<AssociationItem> associations, List<SubmissionSetItem> submissions, List<FolderItem> folders,
		List<DocumentItem> documents, PatientContent target, boolean includeHistory)
	{
		// Only top documents are added here; documents with a parent or inside a folder stay
		// reachable through those objects.
		List<DocumentItem> top = link(associations, submissions, folders, documents, target, includeHistory);
		for (DocumentItem document : top)
			target.addDocument(document);
		// Fallback order is documents, then folders, then submission sets; the inner null checks
		// let the first non-null patient id win, so a document without one is skipped rather than
		// blocking later objects.
		if (target.getPatientID() == null)
		{
			for (DocumentItem document : documents)
				if (target.getPatientID() == null)
					target.setPatientID(document.getPatientID());
			for (FolderItem folder : folders == null ? new ArrayList<FolderItem>() : folders)
				if (target.getPatientID() == null)
					target.setPatientID(folder.getPatientID());
			for (SubmissionSetItem submission : submissions)
				if (target.getPatientID() == null)
					target.setPatientID(submission.getPatientID());
		}
		return target;
	}

	/**
	 * Inserts a document into a chain of versions linked by previous version, newest first.
	 *
	 * @return the new head of the chain
	 */
	public DocumentItem sortDocumentVersion(DocumentItem newItem, DocumentItem head)
	{
		// Example: with chain 3.0 then 1.0, inserting 2.0 is not newer than the head, so the loop
		// stops at 3.0 (1.0 is not greater than 2.0) and the chain becomes 3.0, 2.0, 1.0 with the
		// head unchanged.
		if (head == null)
			return newItem;
		if (version(newItem) > version(head))
		{
			newItem.setPreviousVersionDocument(head);
			return newItem;
		}
		DocumentItem item = head;
		// Walks while the next older entry is still strictly newer than the new one, so an entry
		// with an equal version ends up behind the existing one.
		while (item.getPreviousVersionDocument() != null && version(item.getPreviousVersionDocument()) > version(newItem))
			item = item.getPreviousVersionDocument();
		newItem.setPreviousVersionDocument(item.getPreviousVersionDocument());
		item.setPreviousVersionDocument(newItem);
		return head;
	}

	/**
	 * Extracts the documents of a RetrieveDocumentSetResponse (inline base64 or MTOM/XOP
	 * attachment).
	 */
	public List<DocumentResponse> extractDocuments(SOAPMessage message) throws ResultParserException
	{
		// Reads the SOAP body and resets partialErrors from any RegistryError in it before the
		// documents are collected.
		Element body = body(message);
		errors(body);
		List<DocumentResponse> result = new ArrayList<DocumentResponse>();
		// Searches every descendant in document order, so the results line up with the
		// DocumentResponse elements of the response.
		NodeList responses = body.getElementsByTagNameNS(XDSB, "DocumentResponse");
		for (int i = 0; i < responses.getLength(); i++)
		{
			Element response = (Element) responses.item(i);
			// A DocumentResponse without a Document child still yields an entry, with a null
			// stream.
			Element document = child(response, XDSB, "Document");
			InputStream stream = null;
			// A Document that holds an xop:Include refers to a MIME attachment instead of carrying
			// the bytes inline.
			Element include = document == null ? null : child(document, "http://www.w3.org/2004/08/xop/include", "Include");
			// With an Include the href selects an attachment; otherwise the text is base64,
			// decoded with the MIME decoder so line breaks inside the text are tolerated.
			if (include != null)
				stream = attachment(message, include.getAttribute("href"));
			else if (document != null)
				stream = new ByteArrayInputStream(Base64.getMimeDecoder().decode(document.getTextContent().trim()));
			// The ids and mime type are not read from the response; DocumentResponse keeps only
			// the stream.
			result.add(new DocumentResponse(null, null, null, null, stream));
		}
		return result;
	}

	private static InputStream attachment(SOAPMessage message, String href) throws ResultParserException
	{
		// Strips the cid: scheme and percent-decodes, so cid:part1%40host becomes part1@host to
		// compare with the Content-Id.
		String cid = URLDecoder.decode(href.startsWith("cid:") ? href.substring(4) : href, StandardCharsets.UTF_8);
		for (Iterator<?> parts = message.getAttachments(); parts.hasNext();)
		{
			AttachmentPart part = (AttachmentPart) parts.next();
			// Content-Id headers usually carry angle brackets, so <part1@host> is reduced to
			// part1@host; a part without Content-Id never matches.
			String id = part.getContentId() == null ? "" : part.getContentId().replaceAll("^<|>$", "");
			if (id.equals(cid))
			{
				try
				{
					// The first matching part wins; its raw content is returned without further
					// decoding.
					return part.getRawContent();
				}
				catch (SOAPException e)
				{
					throw new ResultParserException("Attachment " + cid + " cannot be read", e);
				}
			}
		}
		// Reached only when no attachment matches, which fails the whole extraction.
		throw new ResultParserException("Attachment " + cid + " is missing");
	}

	private static Element body(SOAPMessage message) throws ResultParserException
	{
		try
		{
			// Wraps the SOAP exception so callers deal with ResultParserException only.
			return message.getSOAPBody();
		}
		catch (SOAPException e)
		{
			throw new ResultParserException("Error parsing SoapMessage", e);
		}
	}

	private void errors(Element response)
	{
		// A fresh list per call, so errors never accumulate across responses.
		partialErrors = new ArrayList<PartialError>();
		// Descendants at any depth are collected; an absent codeContext, errorCode or location
		// attribute yields an empty string from the DOM.
		NodeList errors = response.getElementsByTagNameNS(RS, "RegistryError");
		for (int i = 0; i < errors.getLength(); i++)
		{
			Element error = (Element) errors.item(i);
			partialErrors.add(new PartialError(error.getAttribute("codeContext"), error.getAttribute("errorCode"), error.getAttribute("location")));
		}
	}

	private Result parse(SOAPMessage message, Element body) throws ResultParserException
	{
		// Callers that already hold an element can skip reading the message; a null body falls
		// back to the message's SOAP body.
		if (body == null)
			body = body(message);
		// Accepts the response element itself, checked by local name only, or else the first
		// AdhocQueryResponse descendant of an envelope or body.
		Element response = "AdhocQueryResponse".equals(body.getLocalName()) ? body : (Element) body.getElementsByTagNameNS(QUERY, "AdhocQueryResponse").item(0);
		if (response == null)
			throw new ResultParserException("Result is not valid mandatory tag AdhocQueryResponse missing!");
		errors(response);

		Result result = new Result();
		// Maps each classified object to its classificationNode, taken from Classification
		// elements anywhere in the response; a later entry for the same object overwrites an
		// earlier one.
		Map<String, String> packageTypes = new HashMap<String, String>();
		NodeList classifications = response.getElementsByTagNameNS(RIM, "Classification");
		for (int i = 0; i < classifications.getLength(); i++)
		{
			Element classification = (Element) classifications.item(i);
			if (classification.hasAttribute("classificationNode"))
				packageTypes.put(classification.getAttribute("classifiedObject"), classification.getAttribute("classificationNode"));
		}
		// Only RegistryObjectList elements directly under the response, and only their direct
		// children, become objects; nested elements are read inside each object instead.
		for (Element list : children(response, RIM, "RegistryObjectList"))
		{
			for (Node node = list.getFirstChild(); node != null; node = node.getNextSibling())
			{
				// Text nodes, comments and elements of other namespaces between the objects are
				// skipped.
				if (!(node instanceof Element) || !RIM.equals(node.getNamespaceURI()))
					continue;
				Element object = (Element) node;
				String id = object.getAttribute("id");
				// A missing home attribute gives null rather than the empty string getAttribute
				// would return.
				String home = object.hasAttribute("home") ? object.getAttribute("home") : null;
				switch (object.getLocalName())
				{
				case "ExtrinsicObject":
					result.documents.add(document(object, home));
					break;
				case "RegistryPackage":
					String type = packageTypes.get(id);
					Map<String, List<Element>> schemes = schemes(object);
					// A package is a folder when its node is the folder node, or when it has no
					// node and carries a folder uniqueId identifier; a package with any other node
					// becomes a submission set.
					if (FOLDER_NODE.equals(type) || (type == null && uniqueIdScheme(object, FOLDER_UNIQUE_ID)))
						result.folders.add(folder(object, home, schemes));
					else
						result.submissions.add(submissionSet(object, home, schemes));
					break;
				case "Association":
					// Associations keep only their id, ends, type and status; linking happens
					// later in link.
					result.associations.add(new AssociationItem(status(object), id, object.getAttribute("sourceObject"), object.getAttribute("targetObject"),
						object.getAttribute("associationType")));
					break;
				case "ObjectRef":
					result.references.add(new ObjectRef(id, home));
					break;
				// Other object kinds in the list are ignored.
				default:
				}
			}
		}
		return result;
	}

	private DocumentItem document(Element object, String home)
	{
		DocumentItem document = new DocumentItem(object.getAttribute("id"));
		document.setHomeCommunityID(home);
		document.setDocumentStatus(status(object));
		document.setObjectType(object.getAttribute("objectType"));
		document.setMimeType(new MimeType(object.getAttribute("mimeType")));
		// Logical id and version feed the history chains in link; both stay null when absent.
		document.setLogicalID(object.hasAttribute("lid") ? object.getAttribute("lid") : null);
		Element version = child(object, RIM, "VersionInfo");
		document.setVersion(version == null ? null : version.getAttribute("versionName"));
		document.setName(localized(object, "Name"));
		document.setDescription(localized(object, "Description"));

		// Slot values are gathered once per object; a slot name given twice keeps only its last
		// occurrence.
		Map<String, List<String>> slots = slots(object);
		// Invalid or out-of-range time values turn into null through toCalendar instead of failing
		// the parse.
		document.setCreationTime(DocumentMetadataIntegrated.toCalendar(first(slots, "creationTime")));
		document.setServiceStartTime(DocumentMetadataIntegrated.toCalendar(first(slots, "serviceStartTime")));
		document.setServiceStopTime(DocumentMetadataIntegrated.toCalendar(first(slots, "serviceStopTime")));
		document.setHash(first(slots, "hash"));
		document.setLanguageCode(first(slots, "languageCode"));
		document.setLegalAuthenticator(first(slots, "legalAuthenticator"));
		document.setSourceRecordTargetID(first(slots, "sourcePatientId"));
		// Multi-valued slots are kept as whole lists and are null when the slot is absent.
		document.setSourceRecordTargetInfo(slots.get("sourcePatientInfo"));
		document.setRepositoryUniqueID(first(slots, "repositoryUniqueId"));
		document.setReferenceIdList(slots.get("urn:ihe:iti:xds:2013:referenceIdList"));
		// The URI may come split over several numbered values; uri reassembles it.
		document.setURI(uri(slots.get("URI")));
		String size = first(slots, "size");
		// A missing size slot gives 0, while a non-numeric one throws NumberFormatException out of
		// the parse call.
		document.setSize(size == null ? 0 : Long.parseLong(size.trim()));

		Map<String, List<Element>> schemes = schemes(object);
		document.setClassCode(code(schemes, "classCode"));
		document.setConfidentialityCode(code(schemes, "confidentialityCode"));
		document.setFormatCode(code(schemes, "formatCode"));
		document.setHealthcareFacilityCode(code(schemes, "healthcareFacilityTypeCode"));
		document.setPracticeSettingCode(code(schemes, "practiceSettingCode"));
		document.setTypeCode(code(schemes, "typeCode"));
		// Event codes keep every classification; the other codes keep only the first of their
		// scheme.
		document.setEventCode(codes(schemes, "eventCode"));
		document.setAuthor(authors(schemes));
		// Patient id and unique id come from the value attribute of the first matching external
		// identifier.
		document.setPatientID(identifier(schemes, "patientId"));
		document.setUniqueID(identifier(schemes, "uniqueId"));
		return document;
	}

	/**
	 * The scheme map built in parse is reused rather than built again.
	 */
	private FolderItem folder(Element object, String home, Map<String, List<Element>> schemes)
	{
		FolderItem folder = new FolderItem(object.getAttribute("id"));
		folder.setHomeCommunityID(home);
		folder.setFolderStatus(status(object));
		folder.setLogicalID(object.hasAttribute("lid") ? object.getAttribute("lid") : null);
		Element version = child(object, RIM, "VersionInfo");
		folder.setVersion(version == null ? null : version.getAttribute("versionName"));
		folder.setName(localized(object, "Name"));
		folder.setDescription(localized(object, "Description"));
		// The last update time is kept as the raw slot string.
		folder.setLastUpdateTime(first(slots(object), "lastUpdateTime"));
		folder.setCodeList(codes(schemes, "codeList"));
		folder.setPatientID(identifier(schemes, "patientId"));
		folder.setUniqueID(identifier(schemes, "uniqueId"));
		return folder;
	}

	private SubmissionSetItem submissionSet(Element object, String home, Map<String, List<Element>> schemes)
	{
		// Status, logical id and version are not read for submission sets.
		SubmissionSetItem submission = new SubmissionSetItem(object.getAttribute("id"));
		submission.setHomeCommunityID(home);
		submission.setName(localized(object, "Name"));
		submission.setDescription(localized(object, "Description"));
		Map<String, List<String>> slots = slots(object);
		submission.setSubmissionTime(first(slots, "submissionTime"));
		submission.setIntendedRecipients(slots.get("intendedRecipient"));
		submission.setContentTypeCode(code(schemes, "contentTypeCode"));
		submission.setAuthor(authors(schemes));
		submission.setPatientID(identifier(schemes, "patientId"));
		submission.setUniqueID(identifier(schemes, "uniqueId"));
		submission.setSourceID(identifier(schemes, "sourceId"));
		return submission;
	}

	/**
	 * Links the objects (see createDocumentRelationShip) and puts folders, submission sets and
	 * associations into the content.
	 *
	 * @return the documents that have no parent and are in no folder
	 */
	private List<DocumentItem> link(List<AssociationItem> associations, List<SubmissionSetItem> submissions, List<FolderItem> folders,
		List<DocumentItem> documents, BaseContent content, boolean includeHistory)
	{
		// Insertion-ordered maps for documents and folders keep the output in response order;
		// submission sets and associations are only looked up, and a duplicate UUID or id keeps
		// the later object.
		Map<String, DocumentItem> documentMap = new LinkedHashMap<String, DocumentItem>();
		Map<String, FolderItem> folderMap = new LinkedHashMap<String, FolderItem>();
		Map<String, SubmissionSetItem> submissionMap = new HashMap<String, SubmissionSetItem>();
		Map<String, AssociationItem> associationMap = new HashMap<String, AssociationItem>();
		for (DocumentItem document : documents)
			documentMap.put(document.getUUID(), document);
		for (FolderItem folder : folders == null ? new ArrayList<FolderItem>() : folders)
			folderMap.put(folder.getUUID(), folder);
		for (SubmissionSetItem submission : submissions)
			submissionMap.put(submission.getUUID(), submission);
		for (AssociationItem association : associations)
			associationMap.put(association.getId(), association);

		// Documents placed in a folder are collected here so they are left off the top-level list.
		List<DocumentItem> inFolder = new ArrayList<DocumentItem>();
		for (AssociationItem association : associations)
		{
			String source = association.getSource();
			String target = association.getTarget();
			// HasMember cases are tried in order: submission set to document, to folder, to
			// association, then folder to document; any other pairing is ignored.
			if (HAS_MEMBER.equals(association.getAssociationType()))
			{
				SubmissionSetItem submission = submissionMap.get(source);
				FolderItem folder = folderMap.get(source);
				if (submission != null && documentMap.containsKey(target))
				{
					documentMap.get(target).setSubmissionSet(submission);
					documentMap.get(target).addAssociationItem(association);
					// The counter goes up once per document membership of the submission set.
					submission.increaseReferenceCounter();
				}
				else if (submission != null && folderMap.containsKey(target))
					folderMap.get(target).setSubmissionSet(submission);
				else if (submission != null && associationMap.containsKey(target))
				{
					associationMap.get(target).setSubmissionSet(submission);
					// The HasMember association is pointed at the association it registers, which
					// in turn gets the submission set.
					association.setAssociationItem(associationMap.get(target));
				}
				else if (folder != null && documentMap.containsKey(target))
				{
					folder.addDocument(documentMap.get(target));
					folder.addAssociationItem(association);
					inFolder.add(documentMap.get(target));
				}
			}
			else if (documentMap.containsKey(source) || documentMap.containsKey(target))
			{
				// Any other association touching a known document makes the source the child of
				// the target; a missing end becomes a size -1 placeholder added to the map.
				// Example: a replacement from new document A to absent B creates placeholder B,
				// makes A its child, and B then shows up among the top documents instead of A.
				DocumentItem child = placeholder(documentMap, source);
				DocumentItem parent = placeholder(documentMap, target);
				child.setParentDocumentID(target);
				child.setParentDocumentRelationship(association.getAssociationType());
				child.setParentDocument(parent);
				child.addAssociationItem(association);
				parent.addAssociationItem(association);
			}
		}

		List<DocumentItem> top = new ArrayList<DocumentItem>();
		Map<String, DocumentItem> versions = new LinkedHashMap<String, DocumentItem>();
		for (DocumentItem document : documentMap.values())
		{
			// Documents with a parent or in a folder are reached through those objects, so they
			// are left out here.
			if (document.hasParentDocument() || inFolder.contains(document))
				continue;
			// With history on, documents sharing a logical id are chained by sortDocumentVersion
			// and only the newest goes on top; documents lacking a logical id or version are
			// listed directly.
			if (includeHistory && document.getLogicalID() != null && document.getVersion() != null)
				versions.put(document.getLogicalID(), sortDocumentVersion(document, versions.get(document.getLogicalID())));
			else
				top.add(document);
		}
		// Chain heads come after the other top documents, in order of the first appearance of each
		// logical id.
		top.addAll(versions.values());

		// Every folder, submission set and association goes into the content, whether or not
		// anything was linked to it.
		for (FolderItem folder : folderMap.values())
			content.addFolder(folder);
		for (SubmissionSetItem submission : submissions)
			content.addSubmissionSet(submission);
		for (AssociationItem association : associations)
			content.addAssociation(association);
		return top;
	}

	private static DocumentItem placeholder(Map<String, DocumentItem> documents, String uuid)
	{
		DocumentItem document = documents.get(uuid);
		if (document == null)
		{
			document = new DocumentItem(uuid);
			// Size -1 marks a placeholder, which parseSubmissionSetContent relies on to filter;
			// the mime type object exists but holds null.
			document.setSize(-1);
			document.setMimeType(new MimeType(null));
			documents.put(uuid, document);
		}
		return document;
	}

	private static double version(DocumentItem document)
	{
		// Versions are compared as doubles with null as 0; a versionName that is not a number
		// throws NumberFormatException.
		return document.getVersion() == null ? 0 : Double.parseDouble(document.getVersion());
	}

	/**
	 * Joins the values of the URI slot. Values split as "n|part" are put in the order of n.
	 */
	private static String uri(List<String> values)
	{
		// Example: values 2|def and 1|abc give abcdef because the TreeMap orders by the integer
		// index; once any value is numbered, unnumbered values are dropped, and a repeated index
		// keeps the last part.
		if (values == null)
			return null;
		TreeMap<Integer, String> parts = new TreeMap<Integer, String>();
		StringBuilder plain = new StringBuilder();
		for (String value : values)
		{
			if (value.matches("\\d+\\|.*"))
				parts.put(Integer.valueOf(value.substring(0, value.indexOf('|'))), value.substring(value.indexOf('|') + 1));
			else
				plain.append(value);
		}
		return parts.isEmpty() ? plain.toString() : String.join("", parts.values());
	}

	private static String status(Element object)
	{
		// Null rather than the empty string getAttribute would give for a missing status.
		return object.hasAttribute("status") ? object.getAttribute("status") : null;
	}

	private static boolean uniqueIdScheme(Element object, String scheme)
	{
		// Only direct ExternalIdentifier children are checked, so identifiers of nested objects do
		// not count.
		for (Element identifier : children(object, RIM, "ExternalIdentifier"))
			if (scheme.equals(identifier.getAttribute("identificationScheme")))
				return true;
		return false;
	}

	/**
	 * @return the classifications and external identifiers of the object, by attribute name
	 */
	private static Map<String, List<Element>> schemes(Element object)
	{
		Map<String, List<Element>> schemes = new HashMap<String, List<Element>>();
		// Looks at every direct child in the rim namespace: Classifications are keyed by
		// classificationScheme, others by identificationScheme, and elements whose scheme is not
		// in SCHEMES, such as slots and names, are skipped.
		for (Element element : children(object, RIM, null))
		{
			String scheme = SCHEMES.get(element.getAttribute("Classification".equals(element.getLocalName()) ? "classificationScheme" : "identificationScheme"));
			if (scheme != null)
				schemes.computeIfAbsent(scheme, key -> new ArrayList<Element>()).add(element);
		}
		return schemes;
	}

	private static String identifier(Map<String, List<Element>> schemes, String name)
	{
		// Uses the value attribute of the first element of the scheme, or null when the object has
		// none.
		return schemes.containsKey(name) ? schemes.get(name).get(0).getAttribute("value") : null;
	}

	private static CodeMetadata code(Map<String, List<Element>> schemes, String name)
	{
		// Returns the first code of the scheme, or null when there is none.
		List<CodeMetadata> codes = codes(schemes, name);
		return codes.isEmpty() ? null : codes.get(0);
	}

	private static List<CodeMetadata> codes(Map<String, List<Element>> schemes, String name)
	{
		List<CodeMetadata> codes = new ArrayList<CodeMetadata>();
		// Each code is the nodeRepresentation, the first codingScheme slot value and the Name's
		// first localized string.
		for (Element classification : schemes.getOrDefault(name, new ArrayList<Element>()))
			codes.add(new CodeMetadata(classification.getAttribute("nodeRepresentation"), first(slots(classification), "codingScheme"),
				localized(classification, "Name")));
		return codes;
	}

	private static List<AuthorMetadata> authors(Map<String, List<Element>> schemes)
	{
		List<AuthorMetadata> authors = new ArrayList<AuthorMetadata>();
		// One author per author classification; the person is the first slot value and the other
		// fields keep whole lists, null when a slot is absent.
		for (Element classification : schemes.getOrDefault("author", new ArrayList<Element>()))
		{
			Map<String, List<String>> slots = slots(classification);
			AuthorMetadata author = new AuthorMetadata(slots.get("authorInstitution"), first(slots, "authorPerson"), slots.get("authorTelecommunication"));
			author.setAuthorRole(slots.get("authorRole"));
			author.setAuthorSpeciality(slots.get("authorSpecialty"));
			authors.add(author);
		}
		return authors;
	}

	private static Map<String, List<String>> slots(Element object)
	{
		Map<String, List<String>> slots = new HashMap<String, List<String>>();
		// Values from every ValueList of a slot are joined into one list; a repeated slot name
		// replaces the earlier list.
		for (Element slot : children(object, RIM, "Slot"))
		{
			List<String> values = new ArrayList<String>();
			for (Element list : children(slot, RIM, "ValueList"))
				for (Element value : children(list, RIM, "Value"))
					values.add(value.getTextContent());
			slots.put(slot.getAttribute("name"), values);
		}
		return slots;
	}

	private static String first(Map<String, List<String>> slots, String name)
	{
		List<String> values = slots.get(name);
		// Null for a missing slot and also for a slot with no values.
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	private static String localized(Element object, String name)
	{
		// Only the first LocalizedString's value is read, so other languages are ignored.
		Element element = child(object, RIM, name);
		Element string = element == null ? null : child(element, RIM, "LocalizedString");
		return string == null ? null : string.getAttribute("value");
	}

	private static Element child(Element parent, String namespace, String name)
	{
		// First matching direct child, or null.
		List<Element> children = children(parent, namespace, name);
		return children.isEmpty() ? null : children.get(0);
	}

	/**
	 * @param name local name, or null for every child element of the namespace
	 */
	private static List<Element> children(Element parent, String namespace, String name)
	{
		// Direct children only, and the namespace must match exactly, so an element without a
		// namespace never matches.
		List<Element> children = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element && namespace.equals(node.getNamespaceURI()) && (name == null || name.equals(node.getLocalName())))
				children.add((Element) node);
		return children;
	}
}
