/*
 * Builds the AdhocQueryRequest documents for stored queries on submission sets, through one shared
 * instance. Each public method validates its mandatory inputs, adds the optional filters that are
 * present as StoredQueryArgument objects, and hands them to createStoredQuery with a fixed query
 * id. The two find methods share one private builder and differ only in asking for full objects or
 * references. The get methods always ask for full objects, pass on a home community id and add a
 * metadata level.
 */
package com.lanbelor.xds.query.stored;

import com.lanbelor.xds.query.exception.DoubleQueryArgumentException;
import com.lanbelor.xds.query.exception.MissingQueryArgumentException;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.DateTimeRange;
import com.lanbelor.xds.query.stored.parameter.EntryId;
import com.lanbelor.xds.query.stored.parameter.PatientId;
import com.lanbelor.xds.query.stored.parameter.StoredQueryArgument;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Builds the request documents for submission set stored queries. Instances come only from
 * getInstance. A null metadata level becomes "2".
 */
public class XdsSubmissionSetQuery extends XdsStoredQueryCreator {

	/**
	 * Created eagerly with the class. The instance keeps no fields of its own, so it can be shared
	 * between callers.
	 */
	private static XdsSubmissionSetQuery instance = new XdsSubmissionSetQuery();

	public static XdsSubmissionSetQuery getInstance() {

		return instance;
	}

	/**
	 * Private so that getInstance is the only source of instances.
	 */
	private XdsSubmissionSetQuery() { }

	/**
	 * Returns full submission set objects.
	 */
	public Document findSubmissionSets(String patientID, String[] sourceIDs, DateTimeRange submissionTime, String authorPerson, CodeQueryParameter contentTypeCodes,
			String[] status) throws MissingQueryArgumentException, ParserConfigurationException {

		return findSubmissionSets("LeafClass", patientID, sourceIDs, submissionTime, authorPerson, contentTypeCodes, status);
	}

	/**
	 * Returns only object references (ObjectRef) for the same filters.
	 */
	public Document findSubmissionSetUUIDs(String patientID, String[] sourceIDs, DateTimeRange submissionTime, String authorPerson, CodeQueryParameter contentTypeCodes,
			String[] status) throws MissingQueryArgumentException, ParserConfigurationException {

		return findSubmissionSets("ObjectRef", patientID, sourceIDs, submissionTime, authorPerson, contentTypeCodes, status);
	}

	/**
	 * Patient id and status are mandatory.
	 */
	private Document findSubmissionSets(String returnType, String patientID, String[] sourceIDs, DateTimeRange submissionTime, String authorPerson,
			CodeQueryParameter contentTypeCodes, String[] status) throws MissingQueryArgumentException, ParserConfigurationException {

		// Arguments are appended in call order, which becomes the Slot order: patient, status,
		// source ids, time bounds, author, content type.
		List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();
		// Patient is checked before status, so when both are missing the patient error is the one
		// thrown.
		arguments.add(new PatientId("$XDSSubmissionSetPatientId", checkPatient(patientID)));
		// Status is mandatory here, unlike in addStatus. Short names are expanded, so {"Approved"}
		// is sent as ('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved').
		arguments.add(new StoredQueryArgument("$XDSSubmissionSetStatus", mapStatus(checkStatus(status, "status"))));
		addList(arguments, "$XDSSubmissionSetSourceId", sourceIDs);
		addRange(arguments, "$XDSSubmissionSetSubmissionTime", submissionTime);
		// An empty author name counts as absent. A present one is sent as a one-item list, such as
		// ('Smith').
		if (authorPerson != null && authorPerson.length() != 0)
			arguments.add(new StoredQueryArgument("$XDSSubmissionSetAuthorPerson", new String[] { authorPerson }));
		addCodes(arguments, "$XDSSubmissionSetContentType", contentTypeCodes);
		// Passes the caller's return type and no home community.
		return createStoredQuery("urn:uuid:f26abbcb-ac74-4422-8a30-edb644bbc1a9", returnType, arguments.toArray(new StoredQueryArgument[0]));
	}

	public Document getSubmissionSets(String[] uuid, String metadataLevel, String homeCommunityId) throws MissingQueryArgumentException, ParserConfigurationException {

		// A null or empty uuid array is rejected before any argument is built.
		if (count(uuid) == 0) {

			throw new MissingQueryArgumentException("Mandatory field uuid is undefined!");
		}
		List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();
		// The array form of EntryId sends the ids as a quoted list, such as ('u1','u2').
		arguments.add(new EntryId("$uuid", uuid));
		addMetadataLevel(arguments, metadataLevel);
		// Always asks for LeafClass and sets the home attribute only for a non-empty
		// homeCommunityId.
		return createStoredQuery("urn:uuid:51224314-5390-4169-9b91-b1980040715a", arguments.toArray(new StoredQueryArgument[0]), homeCommunityId);
	}

	public Document getSubmissionSetAndContents(String uuid, String uniqueID, CodeQueryParameter formatCodes, CodeQueryParameter confidentialityCodes,
			String metadataLevel, String[] type, String homeCommunityId) throws MissingQueryArgumentException, DoubleQueryArgumentException, ParserConfigurationException {

		// Exactly one identifier must be given: having neither non-empty is an error.
		if ((uuid == null || uuid.length() == 0) && (uniqueID == null || uniqueID.length() == 0)) {

			throw new MissingQueryArgumentException("Mandatory field uuid or uniqueID are undefined!");
		} else if (uuid != null && uniqueID != null) {

			// Any non-null pair is rejected here, even when one of the two is empty.
			throw new DoubleQueryArgumentException("Mandatory field uuid and uniqueID are defined!");
		}
		List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();
		// A non-empty uuid is preferred; otherwise the uniqueID checked above is used. Both are
		// sent as single quoted ids.
		arguments.add(uuid != null && uuid.length() != 0 ? new EntryId("$XDSSubmissionSetEntryUUID", uuid) : new EntryId("$XDSSubmissionSetUniqueId", uniqueID));
		// Both code filters apply to the document entries in the set and are added only when they
		// have schemes.
		addCodes(arguments, "$XDSDocumentEntryFormatCode", formatCodes);
		addCodes(arguments, "$XDSDocumentEntryConfidentialityCode", confidentialityCodes);
		addList(arguments, "$XDSDocumentEntryType", type);
		addMetadataLevel(arguments, metadataLevel);
		return createStoredQuery("urn:uuid:e8e3cb2c-e39c-46b9-99e4-c12f57260b83", arguments.toArray(new StoredQueryArgument[0]), homeCommunityId);
	}
}
