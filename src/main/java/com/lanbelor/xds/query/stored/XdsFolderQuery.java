/*
 * Builds stored query request documents for folders: find by patient, find across several
 * patients, fetch by id, and fetch a folder with its contents. Public overloads fill in the result
 * type, "LeafClass" or "ObjectRef". A private method then checks mandatory input, collects
 * StoredQueryArgument objects in a fixed order and hands them with a fixed query identifier to
 * createStoredQuery. A missing metadata level is always sent as "2". One shared instance is
 * reached through getInstance.
 */
package com.lanbelor.xds.query.stored;

import com.lanbelor.xds.query.exception.DoubleQueryArgumentException;
import com.lanbelor.xds.query.exception.MissingQueryArgumentException;
import com.lanbelor.xds.query.stored.parameter.Classification;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.DateTime;
import com.lanbelor.xds.query.stored.parameter.DateTimeRange;
import com.lanbelor.xds.query.stored.parameter.EntryId;
import com.lanbelor.xds.query.stored.parameter.PatientId;
import com.lanbelor.xds.query.stored.parameter.StoredQueryArgument;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;

public class XdsFolderQuery extends XdsStoredQueryCreator {

	private static XdsFolderQuery instance;
	
	/**
	 * Creates the instance lazily under a class lock, checking for null again inside so that two
	 * threads racing here create it once. If the constructor throws, the trace is printed, null is
	 * returned, and the next call tries again.
	 */
	public static XdsFolderQuery getInstance() {
		
		if (instance == null) {
			
			synchronized(XdsFolderQuery.class) {
				
				if (instance == null) { 
					
					try { instance = new XdsFolderQuery(); } catch (Exception e) { e.printStackTrace(); }
				}
			}
		}
		return instance;
	}
	
	private XdsFolderQuery() { }

	/**
	 * Passes a null metadata level, which the argument builder turns into "2".
	 */
	public Document findFolders(String patientID, DateTimeRange lastUpdateTime, CodeQueryParameter codeList, String[] status)
			throws DOMException, MissingQueryArgumentException, ParserConfigurationException {
		
		return findFolders(patientID, lastUpdateTime, codeList, status, null);
	}

	public Document findFolders(String patientID, DateTimeRange lastUpdateTime, CodeQueryParameter codeList, String[] status, String metadata_level)
			throws DOMException, MissingQueryArgumentException, ParserConfigurationException {
		
		return findFolders("LeafClass", patientID, lastUpdateTime, codeList, status, metadata_level);
	}
	
	public Document findFoldersForMultiplePatients(String[] patientIDs, DateTimeRange lastUpdateTime, CodeQueryParameter codeList, String[] status, String metadata_level)
			throws DOMException, MissingQueryArgumentException, ParserConfigurationException {
		
		return findFoldersForMultiplePatients("LeafClass", patientIDs, lastUpdateTime, codeList, status, metadata_level);
	}

	/**
	 * Same search and checks as findFolders, but asks for "ObjectRef" results instead of
	 * "LeafClass".
	 */
	public Document findFolderUUIDs(String patientID, DateTimeRange lastUpdateTime, CodeQueryParameter codeList, String[] status)
			throws DOMException, MissingQueryArgumentException, ParserConfigurationException {
		
		return findFolderUUIDs(patientID, lastUpdateTime, codeList, status, null /* metadata_level */);
	}
	
	public Document findFolderUUIDs(String patientID, DateTimeRange lastUpdateTime, CodeQueryParameter codeList, String[] status, String metadata_level)
			throws DOMException, MissingQueryArgumentException, ParserConfigurationException {
		
		return findFolders("ObjectRef", patientID, lastUpdateTime, codeList, status, metadata_level);
	}
	
	public Document findFolderUUIDsForMultiplePatients(String[] patientIDs, DateTimeRange lastUpdateTime, CodeQueryParameter codeList, String[] status, String metadata_level)
			throws DOMException, MissingQueryArgumentException, ParserConfigurationException {
		
		return findFoldersForMultiplePatients("ObjectRef", patientIDs, lastUpdateTime, codeList, status, metadata_level);
	}

	/**
	 * Both patientID and at least one status are required. An empty string or array counts as
	 * missing and throws MissingQueryArgumentException before any argument is built.
	 */
	private Document findFolders(String result_type, String patientID, DateTimeRange lastUpdateTime, CodeQueryParameter codeList, String[] status, String metadata_level)
			throws MissingQueryArgumentException, DOMException, ParserConfigurationException {
		
		if (patientID == null || patientID.length() == 0) {
			
			throw new MissingQueryArgumentException("Mandatory field patientID is undefined!");
		}
		
		if (status == null || status.length == 0) {
			
			throw new MissingQueryArgumentException("Mandatory field status is undefined!");
		}
		
		List<StoredQueryArgument> arguments = createFindFoldersArguments(new PatientId("$XDSFolderPatientId", patientID), lastUpdateTime, codeList, status, metadata_level);
		return createStoredQuery("urn:uuid:958f3006-baad-4929-a4de-ff1114824431", result_type, arguments.toArray(new StoredQueryArgument[0]));
	}

	/**
	 * All patient IDs go into one PatientId argument under the same parameter name as the
	 * single-patient search, but the request is sent under a different query identifier.
	 */
	private Document findFoldersForMultiplePatients(String result_type, String[] patientIDs, DateTimeRange lastUpdateTime, CodeQueryParameter codeList, String[] status, String metadata_level)
			throws MissingQueryArgumentException, DOMException, ParserConfigurationException {
		
		if (status == null || status.length == 0) {
			
			throw new MissingQueryArgumentException("Mandatory field status is undefined!");
		}
		
		List<StoredQueryArgument> arguments = createFindFoldersArguments(new PatientId("$XDSFolderPatientId", patientIDs), lastUpdateTime, codeList, status, metadata_level);
		return createStoredQuery("urn:uuid:50d3f5ac-39a2-11de-a1ca-b366239e58df", result_type, arguments.toArray(new StoredQueryArgument[0]));
	}

	/**
	 * Arguments are added in a fixed order: patient, status, optional lower and upper update-time
	 * bounds, optional code list, then metadata level. The status values pass through mapStatus
	 * before being sent.
	 */
	private List<StoredQueryArgument> createFindFoldersArguments(PatientId patientID, DateTimeRange lastUpdateTime, CodeQueryParameter codeList, String[] status, String metadata_level) {
		
		List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();

		arguments.add(patientID);
		arguments.add(new StoredQueryArgument("$XDSFolderStatus", mapStatus(status)));
		
		// Each bound is added on its own, so a range with only a from date gives an open-ended
		// search, and a null range adds neither bound.
		if (lastUpdateTime != null && lastUpdateTime.getDateFrom() != null) {
			
			arguments.add(new DateTime("$XDSFolderLastUpdateTimeFrom", lastUpdateTime.getDateFrom()));
		}
		
		if (lastUpdateTime != null && lastUpdateTime.getDateTo() != null) {
			
			arguments.add(new DateTime("$XDSFolderLastUpdateTimeTo", lastUpdateTime.getDateTo()));
		}
		
		// A code list whose schema array is null or empty is left out, as if no filter were given.
		if (codeList != null && codeList.getCodeSchema() != null && codeList.getCodeSchema().length != 0) {
			
			arguments.add(new Classification("$XDSFolderCodeList", codeList));
		}
		
		// Example: a null level is sent as "2", while "1" is passed through as given.
		if (metadata_level != null) {
			
			arguments.add(new com.lanbelor.xds.query.stored.parameter.Number("$MetadataLevel", metadata_level));
		} else {
			
			arguments.add(new com.lanbelor.xds.query.stored.parameter.Number("$MetadataLevel", "2"));
		}
		
		return arguments;
	}
	
	/**
	 * Exactly one of the three id arrays must be non-empty, and that one is sent; more than one
	 * throws DoubleQueryArgumentException.
	 */
	public Document getFolders(String[] uuid, String[] uniqueID, String[] logicalID, String metadata_level, String home_community_id) throws MissingQueryArgumentException, DoubleQueryArgumentException, DOMException, ParserConfigurationException {
		
		if ((uuid == null || uuid.length == 0) && (uniqueID == null || uniqueID.length == 0) && (logicalID == null || logicalID.length == 0)) {
			
			throw new MissingQueryArgumentException("Mandatory field uuid, uniqueID or logicalID not available!");
		} else if (Math.min(count(uuid), 1) + Math.min(count(uniqueID), 1) + Math.min(count(logicalID), 1) > 1) {
			
			throw new DoubleQueryArgumentException("More than one id defined, please query only with uuid, uniqueID or logicalID!");
		}
		
		List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();
		
		// After the checks only one branch can apply, and the order uuid, uniqueID, logicalID
		// decides the parameter name. uuid and uniqueID go in as EntryId, while logicalID goes in
		// as a plain StoredQueryArgument.
		if (uuid != null && uuid.length != 0) {
			
			arguments.add(new EntryId("$XDSFolderEntryUUID", uuid));
		} else if (uniqueID != null && uniqueID.length != 0) {
			
			arguments.add(new EntryId("$XDSFolderUniqueId", uniqueID));
		} else if (logicalID != null && logicalID.length != 0) {
			
			arguments.add(new StoredQueryArgument("$XDSFolderLogicalID", logicalID));
		}
		
		if (metadata_level != null) {
			
			arguments.add(new com.lanbelor.xds.query.stored.parameter.Number("$MetadataLevel", metadata_level));
		} else {
			
			arguments.add(new com.lanbelor.xds.query.stored.parameter.Number("$MetadataLevel", "2"));
		}
		
		// This overload takes home_community_id in place of a result type.
		return createStoredQuery("urn:uuid:5737b14c-8a1a-4539-b659-e03a34a5e1e4", arguments.toArray(new StoredQueryArgument[0]), home_community_id);
	}

	/**
	 * Identifies one folder by either uuid or uniqueID, each a single string. The contents
	 * returned can be narrowed by optional format code, confidentiality code, document entry type
	 * and association status filters.
	 */
	public Document getFolderAndContents(String uuid, String uniqueID, CodeQueryParameter formatCode, CodeQueryParameter confidentialityCode, String[] associationStatus,
										 String metadata_level, String[] type, String home_community_id) throws MissingQueryArgumentException, DoubleQueryArgumentException, DOMException, ParserConfigurationException {
		
		// Both missing or empty throws MissingQueryArgumentException; both non-null throws
		// DoubleQueryArgumentException.
		if ((uuid == null || uuid.length() == 0) && (uniqueID == null || uniqueID.length() == 0)) {
			
			throw new MissingQueryArgumentException("Mandatory field uuid or uniqueID are undefined!");
		} else if (uuid != null && uniqueID != null) {
			
			throw new DoubleQueryArgumentException("Mandatory field uuid and uniqueID are defined!");
		}
		
		List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();
		
		if (uuid != null && uuid.length() != 0) {
			
			arguments.add(new EntryId("$XDSFolderEntryUUID", uuid));
		} else if (uniqueID != null && uniqueID.length() != 0) {
			
			arguments.add(new EntryId("$XDSFolderUniqueId", uniqueID));
		}
		
		// Code filters are added only when their schema array is non-empty. Type and association
		// status are added only when their arrays are non-empty, and association status passes
		// through mapStatus like folder status.
		if (formatCode != null && formatCode.getCodeSchema() != null && formatCode.getCodeSchema().length != 0) {
			
			arguments.add(new Classification("$XDSDocumentEntryFormatCode", formatCode));
		}
		
		if (confidentialityCode != null && confidentialityCode.getCodeSchema() != null && confidentialityCode.getCodeSchema().length != 0) {
			
			arguments.add(new Classification("$XDSDocumentEntryConfidentialityCode", confidentialityCode));
		}
		
		if (type != null && type.length != 0) {
			
			arguments.add(new StoredQueryArgument("$XDSDocumentEntryType", type));
		}
		
		if (associationStatus != null && associationStatus.length != 0) {
			
			arguments.add(new StoredQueryArgument("$XDSAssociationStatus", mapStatus(associationStatus)));
		}
		
		if (metadata_level != null) {
			
			arguments.add(new com.lanbelor.xds.query.stored.parameter.Number("$MetadataLevel", metadata_level));
		} else {
			
			arguments.add(new com.lanbelor.xds.query.stored.parameter.Number("$MetadataLevel", "2"));
		}
		
		return createStoredQuery("urn:uuid:b909a503-523d-4517-8acf-8e5834dfc4c7", arguments.toArray(new StoredQueryArgument[0]), home_community_id);
	}
}
