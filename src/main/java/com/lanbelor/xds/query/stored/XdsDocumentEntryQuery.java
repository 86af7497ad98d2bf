/*
 * Builds stored-query request documents for document entries. Each public method turns the
 * caller's filters into a list of StoredQueryArgument objects and passes it to the inherited
 * createStoredQuery, together with a fixed query id and either a return type or a home community
 * id. The find variants share findArguments, which puts an optional patient argument first, then
 * the mandatory status, then each optional filter in a fixed order, and the metadata level last.
 * The reference-id variants append a reference list after those. The id lookups use documentId,
 * which demands exactly one identifier kind. The class declares no instance fields, and callers
 * reach its one object through getInstance.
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
 * Builds the request documents for document entry stored queries. Instances come only from
 * getInstance. A null metadata level becomes "2".
 */
public class XdsDocumentEntryQuery extends XdsStoredQueryCreator {

	/**
	 * These two query ids are held as constants because more than one method uses each of them;
	 * every other query passes its id inline.
	 */
	private static final String FIND_DOCUMENTS = "urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d";
	private static final String FIND_BY_REFERENCE_ID = "urn:uuid:12941a89-e02e-4be5-967c-ce4bfc8fe492";

	/**
	 * Created eagerly during class initialization, so getInstance never returns null and needs no
	 * lazy-creation check.
	 */
	private static XdsDocumentEntryQuery instance = new XdsDocumentEntryQuery();

	public static XdsDocumentEntryQuery getInstance() {

		return instance;
	}

	/**
	 * Private, so the object held in instance is the only one that can exist.
	 */
	private XdsDocumentEntryQuery() { }

	/**
	 * Delegates to the full overload with availability, metadataLevel and type set to null, so it
	 * builds the same LeafClass request with those three left for the shared helpers to handle.
	 */
	public Document findDocuments(String patientID, CodeQueryParameter classCodes, CodeQueryParameter typeCodes, CodeQueryParameter practiceSettingCodes,
			DateTimeRange creationTime, DateTimeRange serviceStartTime, DateTimeRange serviceStopTime, CodeQueryParameter healthcareFacilityTypeCodes,
			CodeQueryParameter eventCodes, CodeQueryParameter confidentialityCodes, String[] authorPersons, CodeQueryParameter formatCodes, String[] status)
			throws MissingQueryArgumentException, ParserConfigurationException {

		return findDocuments(patientID, classCodes, typeCodes, practiceSettingCodes, creationTime, serviceStartTime, serviceStopTime, healthcareFacilityTypeCodes,
				eventCodes, confidentialityCodes, authorPersons, formatCodes, status, null, null, null);
	}

	/**
	 * FindDocuments with full objects ("LeafClass"). Patient id and status are mandatory.
	 */
	public Document findDocuments(String patientID, CodeQueryParameter classCodes, CodeQueryParameter typeCodes, CodeQueryParameter practiceSettingCodes,
			DateTimeRange creationTime, DateTimeRange serviceStartTime, DateTimeRange serviceStopTime, CodeQueryParameter healthcareFacilityTypeCodes,
			CodeQueryParameter eventCodes, CodeQueryParameter confidentialityCodes, String[] authorPersons, CodeQueryParameter formatCodes, String[] status,
			String[] availability, String metadataLevel, String[] type) throws MissingQueryArgumentException, ParserConfigurationException {

		// checkPatient is evaluated as an argument expression, so it runs before findArguments and
		// therefore before the status check inside it; a bad patient id is reported ahead of a
		// missing status.
		List<StoredQueryArgument> arguments = findArguments(new PatientId("$XDSDocumentEntryPatientId", checkPatient(patientID)), classCodes, typeCodes, practiceSettingCodes,
				creationTime, serviceStartTime, serviceStopTime, healthcareFacilityTypeCodes, eventCodes, confidentialityCodes, authorPersons, formatCodes, status,
				availability, metadataLevel, type);
		// Passing a zero-length array makes toArray allocate one of the right size; the array
		// keeps the order in which findArguments added the arguments.
		return createStoredQuery(FIND_DOCUMENTS, "LeafClass", arguments.toArray(new StoredQueryArgument[0]));
	}

	/**
	 * FindDocuments with references only ("ObjectRef").
	 */
	public Document findDocumentUUIDs(String patientID, CodeQueryParameter classCodes, CodeQueryParameter typeCodes, CodeQueryParameter practiceSettingCodes,
			DateTimeRange creationTime, DateTimeRange serviceStartTime, DateTimeRange serviceStopTime, CodeQueryParameter healthcareFacilityTypeCodes,
			CodeQueryParameter eventCodes, CodeQueryParameter confidentialityCodes, String[] authorPersons, CodeQueryParameter formatCodes, String[] status,
			String[] availability, String metadataLevel, String[] type) throws MissingQueryArgumentException, ParserConfigurationException {

		// The arguments are built exactly as in findDocuments; the methods differ only in the
		// return type, so any change to argument handling must be made in both.
		List<StoredQueryArgument> arguments = findArguments(new PatientId("$XDSDocumentEntryPatientId", checkPatient(patientID)), classCodes, typeCodes, practiceSettingCodes,
				creationTime, serviceStartTime, serviceStopTime, healthcareFacilityTypeCodes, eventCodes, confidentialityCodes, authorPersons, formatCodes, status,
				availability, metadataLevel, type);
		return createStoredQuery(FIND_DOCUMENTS, "ObjectRef", arguments.toArray(new StoredQueryArgument[0]));
	}

	/**
	 * FindDocumentsForMultiplePatients (ITI-51); without patient ids every patient is searched.
	 */
	public Document findDocumentsForMultiplePatients(String[] patientIDs, CodeQueryParameter classCodes, CodeQueryParameter typeCodes, CodeQueryParameter practiceSettingCodes,
			DateTimeRange creationTime, DateTimeRange serviceStartTime, DateTimeRange serviceStopTime, CodeQueryParameter healthcareFacilityTypeCodes,
			CodeQueryParameter eventCodes, CodeQueryParameter confidentialityCodes, String[] authorPersons, CodeQueryParameter formatCodes, String[] status,
			String[] availability, String metadataLevel, String[] type) throws MissingQueryArgumentException, ParserConfigurationException {

		// A null or empty array produces no patient argument at all, and findArguments skips a
		// null patient, so the request starts with the status argument. Given ids are not passed
		// through checkPatient; for example {"a", "b"} becomes one PatientId holding both values.
		List<StoredQueryArgument> arguments = findArguments(patientIDs == null || patientIDs.length == 0 ? null : new PatientId("$XDSDocumentEntryPatientId", patientIDs),
				classCodes, typeCodes, practiceSettingCodes, creationTime, serviceStartTime, serviceStopTime, healthcareFacilityTypeCodes, eventCodes, confidentialityCodes,
				authorPersons, formatCodes, status, availability, metadataLevel, type);
		return createStoredQuery("urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f", "LeafClass", arguments.toArray(new StoredQueryArgument[0]));
	}

	/**
	 * FindDocumentsByReferenceId for the imaging documents of a study: each given DICOM id
	 * becomes a reference id (CXi) of its IHE type.
	 */
	public Document findDicomDocuments(String patientID, CodeQueryParameter eventCodes, String studyInstanceUID, String accessionNumber, String referringPhysician,
			String studyId, String[] status, String[] availability, String metadataLevel, String[] type) throws MissingQueryArgumentException, ParserConfigurationException {

		// Collects reference ids in the form value + "^^^^" + type. For example, a
		// studyInstanceUID of "1.2.3" becomes "1.2.3^^^^urn:ihe:iti:xds:2016:studyInstanceUID".
		List<String> references = new ArrayList<String>();
		// Each row pairs a caller value with its reference type, and the row order sets the order
		// of the references in the list.
		String[][] ids = { { studyInstanceUID, "urn:ihe:iti:xds:2016:studyInstanceUID" }, { accessionNumber, "urn:ihe:iti:xds:2013:accession" },
				{ referringPhysician, "urn:ihe:iti:xds:2013:referral" }, { studyId, "urn:ihe:iti:xds:2013:order" } };
		for (String[] id : ids) {
			// Null or empty values are skipped. If all four are skipped, the list is empty and the
			// private findDocumentsByReferenceId throws MissingQueryArgumentException.
			if (id[0] != null && id[0].length() != 0)
				references.add(id[0] + "^^^^" + id[1]);
		}
		// Calls the private overload directly with "LeafClass". Every code filter except
		// eventCodes is null, as are the time ranges and the author persons.
		return findDocumentsByReferenceId("LeafClass", patientID, references.toArray(new String[0]), null, null, null, null, null, null, null, eventCodes, null, null, null,
				status, availability, metadataLevel, type);
	}

	/**
	 * FindDocuments sent to a responding gateway (XCF, ITI-63) of the given home community.
	 */
	public Document fetchDocument(String patientID, CodeQueryParameter classCodes, CodeQueryParameter typeCodes, CodeQueryParameter practiceSettingCodes,
			DateTimeRange creationTime, DateTimeRange serviceStartTime, DateTimeRange serviceStopTime, CodeQueryParameter healthcareFacilityTypeCodes,
			CodeQueryParameter eventCodes, CodeQueryParameter confidentialityCodes, String[] authorPersons, CodeQueryParameter formatCodes, String[] status,
			String homeCommunityId) throws MissingQueryArgumentException, ParserConfigurationException {

		// Availability, metadata level and type are passed as null because this method takes no
		// parameters for them.
		List<StoredQueryArgument> arguments = findArguments(new PatientId("$XDSDocumentEntryPatientId", checkPatient(patientID)), classCodes, typeCodes, practiceSettingCodes,
				creationTime, serviceStartTime, serviceStopTime, healthcareFacilityTypeCodes, eventCodes, confidentialityCodes, authorPersons, formatCodes, status,
				null, null, null);
		// This createStoredQuery overload takes the home community id instead of a return type, so
		// the return type is decided in that method.
		return createStoredQuery("urn:uuid:f2072993-9478-41df-a603-8f016706efe8", arguments.toArray(new StoredQueryArgument[0]), homeCommunityId);
	}

	/**
	 * The two public reference-id methods fix the return type, "LeafClass" here and "ObjectRef"
	 * below, and share the private implementation.
	 */
	public Document findDocumentsByReferenceId(String patientID, String[] referenceIds, CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes, DateTimeRange creationTime, DateTimeRange serviceStartTime, DateTimeRange serviceStopTime,
			CodeQueryParameter healthcareFacilityTypeCodes, CodeQueryParameter eventCodes, CodeQueryParameter confidentialityCodes, String[] authorPersons,
			CodeQueryParameter formatCodes, String[] status, String[] availability, String metadataLevel, String[] type)
			throws MissingQueryArgumentException, ParserConfigurationException {

		return findDocumentsByReferenceId("LeafClass", patientID, referenceIds, classCodes, typeCodes, practiceSettingCodes, creationTime, serviceStartTime, serviceStopTime,
				healthcareFacilityTypeCodes, eventCodes, confidentialityCodes, authorPersons, formatCodes, status, availability, metadataLevel, type);
	}

	public Document findDocumentsUUIDsByReferenceId(String patientID, String[] referenceIds, CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes, DateTimeRange creationTime, DateTimeRange serviceStartTime, DateTimeRange serviceStopTime,
			CodeQueryParameter healthcareFacilityTypeCodes, CodeQueryParameter eventCodes, CodeQueryParameter confidentialityCodes, String[] authorPersons,
			CodeQueryParameter formatCodes, String[] status, String[] availability, String metadataLevel, String[] type)
			throws MissingQueryArgumentException, ParserConfigurationException {

		return findDocumentsByReferenceId("ObjectRef", patientID, referenceIds, classCodes, typeCodes, practiceSettingCodes, creationTime, serviceStartTime, serviceStopTime,
				healthcareFacilityTypeCodes, eventCodes, confidentialityCodes, authorPersons, formatCodes, status, availability, metadataLevel, type);
	}

	/**
	 * Shared implementation; returnType is handed unchanged to createStoredQuery.
	 */
	private Document findDocumentsByReferenceId(String returnType, String patientID, String[] referenceIds, CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes, DateTimeRange creationTime, DateTimeRange serviceStartTime, DateTimeRange serviceStopTime,
			CodeQueryParameter healthcareFacilityTypeCodes, CodeQueryParameter eventCodes, CodeQueryParameter confidentialityCodes, String[] authorPersons,
			CodeQueryParameter formatCodes, String[] status, String[] availability, String metadataLevel, String[] type)
			throws MissingQueryArgumentException, ParserConfigurationException {

		// The reference list is checked before the patient and the status, so a missing list is
		// reported first even when the patient id is missing too.
		if (referenceIds == null || referenceIds.length == 0) {

			throw new MissingQueryArgumentException("Mandatory field referenceIds is undefined!");
		}
		List<StoredQueryArgument> arguments = findArguments(new PatientId("$XDSDocumentEntryPatientId", checkPatient(patientID)), classCodes, typeCodes, practiceSettingCodes,
				creationTime, serviceStartTime, serviceStopTime, healthcareFacilityTypeCodes, eventCodes, confidentialityCodes, authorPersons, formatCodes, status,
				availability, metadataLevel, type);
		// Appended after every findArguments entry, including the metadata level argument.
		arguments.add(new StoredQueryArgument("$XDSDocumentEntryReferenceIdList", referenceIds));
		return createStoredQuery(FIND_BY_REFERENCE_ID, returnType, arguments.toArray(new StoredQueryArgument[0]));
	}

	/**
	 * GetAll: every status list is mandatory.
	 */
	public Document getAll(String patientID, String[] documentStatus, String[] submissionSetStatus, String[] folderStatus, String[] associationStatus,
			CodeQueryParameter formatCodes, CodeQueryParameter confidentialityCodes, String metadataLevel, String[] type)
			throws MissingQueryArgumentException, ParserConfigurationException {

		// Built here rather than in findArguments because this query uses $patientId instead of
		// $XDSDocumentEntryPatientId and takes four separate status lists.
		List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();
		arguments.add(new PatientId("$patientId", checkPatient(patientID)));
		// Document, submission set and folder status each go through checkStatus with their own
		// field name, in that order, so the first missing list in this order is the one that is
		// reported.
		arguments.add(new StoredQueryArgument("$XDSDocumentEntryStatus", mapStatus(checkStatus(documentStatus, "documentStatus"))));
		arguments.add(new StoredQueryArgument("$XDSSubmissionSetStatus", mapStatus(checkStatus(submissionSetStatus, "submissionSetStatus"))));
		arguments.add(new StoredQueryArgument("$XDSFolderStatus", mapStatus(checkStatus(folderStatus, "folderStatus"))));
		// Association status is added through addStatus rather than the checkStatus path used just
		// above.
		addStatus(arguments, "$XDSAssociationStatus", associationStatus);
		addCodes(arguments, "$XDSDocumentEntryFormatCode", formatCodes);
		addCodes(arguments, "$XDSDocumentEntryConfidentialityCode", confidentialityCodes);
		addList(arguments, "$XDSDocumentEntryType", type);
		addMetadataLevel(arguments, metadataLevel);
		return createStoredQuery("urn:uuid:10b545ea-725c-446d-9b95-8aeb444eddf3", "LeafClass", arguments.toArray(new StoredQueryArgument[0]));
	}

	/**
	 * GetDocuments by one kind of id: uuid, unique id or logical id.
	 */
	public Document getDocuments(String[] uuid, String[] uniqueID, String[] logicalID, String metadataLevel, String homeCommunityId)
			throws MissingQueryArgumentException, DoubleQueryArgumentException, ParserConfigurationException {

		// Counts how many identifier kinds were given, with each kind adding at most 1. For
		// example, if count gives 2 for uuid and 0 for the others, given is 1 and the call
		// proceeds; any two kinds give 2 and throw DoubleQueryArgumentException.
		int given = Math.min(count(uuid), 1) + Math.min(count(uniqueID), 1) + Math.min(count(logicalID), 1);
		if (given == 0) {

			throw new MissingQueryArgumentException("Mandatory field uuid, uniqueID or logicalID not available!");
		} else if (given > 1) {

			throw new DoubleQueryArgumentException("More than one id defined, please query only with uuid, uniqueID or logicalID!");
		}
		List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();
		// The check above leaves exactly one kind present, so this uuid, uniqueID, logicalID chain
		// picks that kind, and the final else is reached only for logicalID.
		if (count(uuid) != 0) {

			// uuid and uniqueID are wrapped as EntryId, while the logical id below uses a plain
			// StoredQueryArgument.
			arguments.add(new EntryId("$XDSDocumentEntryEntryUUID", uuid));
		} else if (count(uniqueID) != 0) {

			arguments.add(new EntryId("$XDSDocumentEntryUniqueId", uniqueID));
		} else {

			arguments.add(new StoredQueryArgument("$XDSDocumentEntryLogicalID", logicalID));
		}
		addMetadataLevel(arguments, metadataLevel);
		return createStoredQuery("urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4", arguments.toArray(new StoredQueryArgument[0]), homeCommunityId);
	}

	public Document getAssociations(String[] uuid, String[] associationStatus, String metadataLevel, String homeCommunityId)
			throws MissingQueryArgumentException, ParserConfigurationException {

		// A uuid list that count reports as empty throws before any argument is built.
		if (count(uuid) == 0) {

			throw new MissingQueryArgumentException("Mandatory field uuid is undefined!");
		}
		List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();
		arguments.add(new EntryId("$uuid", uuid));
		addStatus(arguments, "$XDSAssociationStatus", associationStatus);
		addMetadataLevel(arguments, metadataLevel);
		return createStoredQuery("urn:uuid:a7ae438b-4bc2-4642-93e9-be891f7bb155", arguments.toArray(new StoredQueryArgument[0]), homeCommunityId);
	}

	public Document getDocumentsAndAssociations(String[] uuid, String[] uniqueID, String[] associationStatus, String metadataLevel, String homeCommunityId)
			throws MissingQueryArgumentException, DoubleQueryArgumentException, ParserConfigurationException {

		List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();
		// Id arrays for which count gives 0 become null, so documentId can enforce exactly one of
		// uuid or uniqueID; this method has no logical-id option.
		arguments.add(documentId(count(uuid) == 0 ? null : new EntryId("$XDSDocumentEntryEntryUUID", uuid),
				count(uniqueID) == 0 ? null : new EntryId("$XDSDocumentEntryUniqueId", uniqueID)));
		addStatus(arguments, "$XDSAssociationStatus", associationStatus);
		addMetadataLevel(arguments, metadataLevel);
		return createStoredQuery("urn:uuid:bab9529a-4a10-40b3-a01f-f68a615d247a", arguments.toArray(new StoredQueryArgument[0]), homeCommunityId);
	}

	public Document getFoldersForDocument(String uuid, String uniqueID, String[] associationStatus, String metadataLevel, String homeCommunityId)
			throws MissingQueryArgumentException, DoubleQueryArgumentException, ParserConfigurationException {

		List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();
		// The single-string overload of documentId treats null and "" alike as absent.
		arguments.add(documentId(uuid, uniqueID));
		addStatus(arguments, "$XDSAssociationStatus", associationStatus);
		addMetadataLevel(arguments, metadataLevel);
		return createStoredQuery("urn:uuid:10cae35a-c7f9-4cf5-b61e-fc3278ffb578", arguments.toArray(new StoredQueryArgument[0]), homeCommunityId);
	}

	/**
	 * @param associationTypes short ("RPLC") or full association type URNs; mandatory
	 */
	public Document getRelatedDocuments(String uuid, String uniqueID, String[] associationTypes, String[] associationStatus, String metadataLevel, String[] type,
			String homeCommunityId) throws MissingQueryArgumentException, DoubleQueryArgumentException, ParserConfigurationException {

		// Checked before documentId, so missing association types are reported even when the
		// document id is also missing or given twice.
		if (count(associationTypes) == 0) {

			throw new MissingQueryArgumentException("Mandatory field associationTypes is undefined!");
		}
		List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();
		arguments.add(documentId(uuid, uniqueID));
		// Short names get the IHE prefix, so "RPLC" becomes
		// "urn:ihe:iti:2007:AssociationType:RPLC". A value that already starts with "urn:" is
		// copied unchanged.
		String[] types = new String[associationTypes.length];
		for (int i = 0; i < types.length; i++)
			types[i] = associationTypes[i].startsWith("urn:") ? associationTypes[i] : "urn:ihe:iti:2007:AssociationType:" + associationTypes[i];
		arguments.add(new StoredQueryArgument("$AssociationTypes", types));
		addStatus(arguments, "$XDSAssociationStatus", associationStatus);
		addList(arguments, "$XDSDocumentEntryType", type);
		addMetadataLevel(arguments, metadataLevel);
		return createStoredQuery("urn:uuid:d90e5407-b356-4d91-a89f-873917b4b0e6", arguments.toArray(new StoredQueryArgument[0]), homeCommunityId);
	}

	/**
	 * Wraps each non-empty string in an EntryId under its parameter name, then leaves the
	 * none-or-both rule to the overload below.
	 */
	private StoredQueryArgument documentId(String uuid, String uniqueID) throws MissingQueryArgumentException, DoubleQueryArgumentException {

		return documentId(uuid == null || uuid.length() == 0 ? null : new EntryId("$XDSDocumentEntryEntryUUID", uuid),
				uniqueID == null || uniqueID.length() == 0 ? null : new EntryId("$XDSDocumentEntryUniqueId", uniqueID));
	}

	/**
	 * Exactly one of the two arguments must be non-null. Neither raises
	 * MissingQueryArgumentException, both raise DoubleQueryArgumentException, and otherwise the
	 * one that is set is returned.
	 */
	private StoredQueryArgument documentId(StoredQueryArgument uuid, StoredQueryArgument uniqueID) throws MissingQueryArgumentException, DoubleQueryArgumentException {

		if (uuid == null && uniqueID == null) {

			throw new MissingQueryArgumentException("Mandatory field uuid or uniqueID are undefined!");
		} else if (uuid != null && uniqueID != null) {

			throw new DoubleQueryArgumentException("Mandatory field uuid and uniqueID are defined!");
		}
		return uuid != null ? uuid : uniqueID;
	}

	/**
	 * Shared argument builder for the find variants. The patientID may be null, which happens only
	 * on the multi-patient path with no ids. The returned list is mutable so that callers can
	 * append more arguments, as the reference-id method does.
	 */
	private List<StoredQueryArgument> findArguments(PatientId patientID, CodeQueryParameter classCodes, CodeQueryParameter typeCodes, CodeQueryParameter practiceSettingCodes,
			DateTimeRange creationTime, DateTimeRange serviceStartTime, DateTimeRange serviceStopTime, CodeQueryParameter healthcareFacilityTypeCodes,
			CodeQueryParameter eventCodes, CodeQueryParameter confidentialityCodes, String[] authorPersons, CodeQueryParameter formatCodes, String[] status,
			String[] availability, String metadataLevel, String[] type) throws MissingQueryArgumentException {

		List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();
		if (patientID != null)
			arguments.add(patientID);
		// Status goes through checkStatus for every find variant, so it is required on all of
		// them, while every later filter goes through an add helper.
		arguments.add(new StoredQueryArgument("$XDSDocumentEntryStatus", mapStatus(checkStatus(status, "status"))));
		addCodes(arguments, "$XDSDocumentEntryClassCode", classCodes);
		addCodes(arguments, "$XDSDocumentEntryTypeCode", typeCodes);
		addCodes(arguments, "$XDSDocumentEntryPracticeSettingCode", practiceSettingCodes);
		addRange(arguments, "$XDSDocumentEntryCreationTime", creationTime);
		addRange(arguments, "$XDSDocumentEntryServiceStartTime", serviceStartTime);
		addRange(arguments, "$XDSDocumentEntryServiceStopTime", serviceStopTime);
		addCodes(arguments, "$XDSDocumentEntryHealthcareFacilityTypeCode", healthcareFacilityTypeCodes);
		addCodes(arguments, "$XDSDocumentEntryEventCodeList", eventCodes);
		addCodes(arguments, "$XDSDocumentEntryConfidentialityCode", confidentialityCodes);
		addList(arguments, "$XDSDocumentEntryAuthorPerson", authorPersons);
		addCodes(arguments, "$XDSDocumentEntryFormatCode", formatCodes);
		addList(arguments, "$XDSDocumentEntryDocumentAvailability", availability);
		addList(arguments, "$XDSDocumentEntryType", type);
		// The metadata level is added last, so any argument a caller appends to the returned list
		// comes after it.
		addMetadataLevel(arguments, metadataLevel);
		return arguments;
	}
}
