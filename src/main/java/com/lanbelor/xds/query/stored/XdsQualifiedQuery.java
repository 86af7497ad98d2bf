/*
 * Builds combined query results on top of the single stored queries inherited from XdsStoredQuery,
 * returning them as PatientContent objects. The patient-level methods follow one path. They query
 * documents and optionally folders, then index the UUIDs of those items and their previous
 * versions by home community and patient in HomePatient-keyed maps. Next they query submission
 * sets per key, merge the UUIDs, and query associations per key. Finally a ResultParser links
 * everything together. The multi-patient and folder methods group their items by patient or home
 * community before the follow-up queries. The document-history methods walk parent and child links
 * recursively, gathering documents, submission sets and de-duplicated associations into lists and
 * a map passed down each call; the class itself declares no fields.
 */
package com.lanbelor.xds.query.stored;

import com.lanbelor.configuration.xds.dataobjects.XdsConsumer;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.query.ResultParser;
import com.lanbelor.xds.query.exception.DoubleQueryArgumentException;
import com.lanbelor.xds.query.exception.MissingQueryArgumentException;
import com.lanbelor.xds.query.exception.QueryCreationException;
import com.lanbelor.xds.query.exception.QueryFailedException;
import com.lanbelor.xds.query.exception.ResultParserException;
import com.lanbelor.xds.query.exception.SoapRequestException;
import com.lanbelor.xds.query.metadata.AssociationItem;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderContent;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.DateTimeRange;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;

public class XdsQualifiedQuery extends XdsStoredQuery
{
	/**
	 * Each constructor only passes its arguments on to the matching XdsStoredQuery constructor.
	 */
	public XdsQualifiedQuery ()
	{
		super();
	}
	public XdsQualifiedQuery (XdsConsumer consumer)
	{
		super(consumer);
	}
	public XdsQualifiedQuery (XdsConsumer consumer, OutputStream log_stream)
	{
		super(consumer,log_stream);
	}
	/**
	 * Gets all documents related to a patient that match the filters given by the user.
	 * In addition, provides the folders of the patient.
	 * 
	 * @param audit_parameter - XdsAuditParameter object containing the information relative to
	 * 							the user executing the application.
	 * @param patientID - String containing the patient Identifier.
	 * @param documentStatus - String array containing the status of the documents that will be
	 * 							queried.
	 * @param submissionStatus - String array containing the status of the submissions that will 
	 * 							be queried.
	 * @param folderStatus - String array containing the status of the folders that will be 
	 * 						queried.
	 * @param formatCode - CodeQueryParameter containing the values of format codes to be
	 * 						matched.
	 * @param confidentialityCode - CodeQueryParameter containing the values of the
	 * 								confidentiality codes to be matched.
	 * @param includeHistory - boolean value indicating if the history for the documents 
	 * 							should also be sent.
	 * @return PatientContent containing the documents and folders.
	 * @throws DOMException
	 * @throws MissingQueryArgumentException - thrown if a required argument was not transferred
	 * @throws ParserConfigurationException
	 * @throws QueryCreationException
	 * @throws SoapRequestException
	 * @throws QueryFailedException
	 * @throws ResultParserException
	 */
	public PatientContent getAll (XdsAuditParameter audit_parameter, String patientID,
			String [] documentStatus, String [] submissionStatus, 
			String [] folderStatus, CodeQueryParameter formatCode, 
			CodeQueryParameter confidentialityCode, boolean includeHistory)
	throws DOMException, MissingQueryArgumentException,
			ParserConfigurationException, QueryCreationException,
			SoapRequestException, QueryFailedException,
			ResultParserException
	{
		// Delegates with availability, metadata level and type all null, so only the status,
		// format and confidentiality filters reach the document query.
		return getAll(audit_parameter, patientID, documentStatus,
				submissionStatus, folderStatus, formatCode, 
				confidentialityCode, null,null,null,includeHistory);
	}	
	/**
	 * Gets all documents related to a patient that match the filters given by the user.
	 * In addition, provides the folders of the patient.
	 * 
	 * @param audit_parameter - XdsAuditParameter object containing the information relative to
	 * 							the user executing the application.
	 * @param patientID - String containing the patient Identifier.
	 * @param documentStatus - String array containing the status of the documents that will be
	 * 							queried.
	 * @param submissionStatus - String array containing the status of the submissions that will 
	 * 							be queried.
	 * @param folderStatus - String array containing the status of the folders that will be 
	 * 						queried.
	 * @param formatCode - CodeQueryParameter containing the values of format codes to be
	 * 						matched.
	 * @param confidentialityCode - CodeQueryParameter containing the values of the
	 * 								confidentiality codes to be matched.
	 * @param availability - String array containing the availability values for the documents.
	 * @param metadata_level - String value containing a number corresponding to the level of 
	 * 							metadata to be returned by the query.
	 * @param type - String array containing the type of objects to return.
	 * @param includeHistory - boolean value indicating if the history for the documents 
	 * 							should also be sent.
	 * @return PatientContent containing the documents and folders.
	 * @throws DOMException
	 * @throws MissingQueryArgumentException - thrown if a required argument was not transferred
	 * @throws ParserConfigurationException
	 * @throws QueryCreationException
	 * @throws SoapRequestException
	 * @throws QueryFailedException
	 * @throws ResultParserException
	 */
	public PatientContent getAll (XdsAuditParameter audit_parameter, String patientID,
			String [] documentStatus, String [] submissionStatus, 
			String [] folderStatus, CodeQueryParameter formatCode, 
			CodeQueryParameter confidentialityCode, String [] availability,String metadata_level,
			String [] type, boolean includeHistory)
	throws DOMException, MissingQueryArgumentException,
			ParserConfigurationException, QueryCreationException,
			SoapRequestException, QueryFailedException,
			ResultParserException
	{
		// Only the confidentiality code, format code, document status, availability, metadata
		// level and type filters are passed; every other document filter is null.
		List<DocumentItem> documents = getDocumentsForPatient(audit_parameter, patientID, null, null, null, null, 
				null, null, null, null, confidentialityCode, null, formatCode, 
				documentStatus, availability,metadata_level,type);
		// Folders are filtered only by folder status and metadata level, with no time range and no
		// code list.
		List<FolderItem> folders = getFoldersForPatient(audit_parameter, patientID, null, null, folderStatus,metadata_level);
		// Both maps hold the UUIDs of each item and of every item in its previous-version chain,
		// keyed by home community and patient; items without a home community are left out by
		// addItem.
		HashMap<HomePatient,List<String>> documentMap = filterDocuments(documents);
		HashMap<HomePatient,List<String>> folderMap = filterFolder(folders);
		
		// Submission sets must be fetched before mergeUUID runs, because mergeUUID adds submission
		// and folder UUIDs into documentMap in place, and querying afterwards would send those
		// extra UUIDs too.
		List<SubmissionSetItem> submissions = 
			getSubmissions(audit_parameter,documentMap,folderMap);
		
		HashMap<HomePatient,List<String>> submissionMap = filterSubmissionSet(submissions);
		
		// The merged map is documentMap itself; submission or folder UUIDs whose key has no
		// document entry are dropped, so no associations are queried for them.
		HashMap<HomePatient,List<String>> home_uuid_map =
			mergeUUID(documentMap,submissionMap,folderMap);
		
		List<AssociationItem> associations = getAssociations(audit_parameter,home_uuid_map);
		
		ResultParser parser = new ResultParser();
		// The parser is given the documents and associations before the final build, which then
		// receives the same lists together with submission sets and folders.
		parser.setDocumentRelationShip(documents,associations);
		
		return parser.createDocumentRelationShip(associations, 
				     submissions, folders, documents, new PatientContent(),includeHistory);	
	}
	
	public PatientContent getDocuments (XdsAuditParameter audit_parameter, String patientID,
			CodeQueryParameter classCodes, CodeQueryParameter typeCodes, CodeQueryParameter practiceSettingCodes,
			DateTimeRange creationDateTimeRange, DateTimeRange serviceStartDateTimeRange,
			DateTimeRange serviceStopDateTimeRange, CodeQueryParameter healthcareFacilityTypeCodes,
			CodeQueryParameter eventCodes, CodeQueryParameter confidentialityCodes, String [] authorPersons,
			CodeQueryParameter formatCodes, String [] status, boolean includeHistory)
	throws DOMException, MissingQueryArgumentException,
			ParserConfigurationException, QueryCreationException,
			SoapRequestException, QueryFailedException,
			ResultParserException, DoubleQueryArgumentException
	{
		// Delegates with availability, metadata level and type all null.
		return getDocuments(audit_parameter, patientID, classCodes, typeCodes, practiceSettingCodes,
				creationDateTimeRange, serviceStartDateTimeRange, serviceStopDateTimeRange, healthcareFacilityTypeCodes,
				eventCodes, confidentialityCodes, authorPersons, formatCodes, status, null, null, null, includeHistory);
	}
	
	public PatientContent getDocuments (XdsAuditParameter audit_parameter, String patientID,
			CodeQueryParameter classCodes, CodeQueryParameter typeCodes, CodeQueryParameter practiceSettingCodes,
			DateTimeRange creationDateTimeRange, DateTimeRange serviceStartDateTimeRange,
			DateTimeRange serviceStopDateTimeRange, CodeQueryParameter healthcareFacilityTypeCodes,
			CodeQueryParameter eventCodes, CodeQueryParameter confidentialityCodes, String [] authorPersons,
			CodeQueryParameter formatCodes, String [] status, String [] availability, String metadata_level,
			String [] type, boolean includeHistory)
	throws DOMException, MissingQueryArgumentException,
			ParserConfigurationException, QueryCreationException,
			SoapRequestException, QueryFailedException,
			ResultParserException, DoubleQueryArgumentException
	{
		// Delegates with no folder class codes and returnFolders false, so no folders are queried
		// and the folder post-processing is skipped.
		return getDocuments(audit_parameter, patientID, classCodes, typeCodes, practiceSettingCodes,
				creationDateTimeRange, serviceStartDateTimeRange, serviceStopDateTimeRange, healthcareFacilityTypeCodes,
				eventCodes, confidentialityCodes, authorPersons, formatCodes, null, false, status, availability,
				metadata_level, type, includeHistory);
	}
	
	public PatientContent getDocuments (XdsAuditParameter audit_parameter, String patientID,
			CodeQueryParameter classCodes, CodeQueryParameter typeCodes, CodeQueryParameter practiceSettingCodes,
			DateTimeRange creationDateTimeRange, DateTimeRange serviceStartDateTimeRange,
			DateTimeRange serviceStopDateTimeRange, CodeQueryParameter healthcareFacilityTypeCodes,
			CodeQueryParameter eventCodes, CodeQueryParameter confidentialityCodes, String [] authorPersons,
			CodeQueryParameter formatCodes, CodeQueryParameter folderClassCodes, boolean returnFolders, String [] status,
			String [] availability, String metadata_level, String [] type, boolean includeHistory)
	throws DOMException, MissingQueryArgumentException,
			ParserConfigurationException, QueryCreationException,
			SoapRequestException, QueryFailedException,
			ResultParserException, DoubleQueryArgumentException
	{
		// Every document filter is passed on unchanged.
		List<DocumentItem> documents = getDocumentsForPatient(audit_parameter, patientID, classCodes, typeCodes,
				practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange, serviceStopDateTimeRange,
				healthcareFacilityTypeCodes, eventCodes, confidentialityCodes, authorPersons, formatCodes, status,
				availability, metadata_level, type);
		
		// With no documents and no folder class codes there is nothing more to find, so only a
		// PatientContent carrying the patient ID is returned; when folder class codes are given
		// the method goes on so that folders can still be returned.
		if (((documents == null) || (documents.size() == 0)) && (folderClassCodes == null))
			return new PatientContent(patientID);
		
		HashMap<HomePatient,List<String>> documentMap = filterDocuments(documents);
		// These stay null when returnFolders is false; getSubmissions and mergeUUID both skip a
		// null folder map.
		List<FolderItem> folders = null;
		HashMap<HomePatient,List<String>> folderMap = null;
		if (returnFolders)
		{
			// The document creation time range is reused as the folder time range, and the
			// document status array is reused as the folder status.
			folders = getFoldersForPatient(audit_parameter, patientID, creationDateTimeRange, folderClassCodes,
					status, metadata_level);
			folderMap = filterFolder(folders);
		}
		
		// Submission sets are fetched for the document keys and, when present, the folder keys,
		// before the merge changes documentMap.
		List<SubmissionSetItem> submissions = getSubmissions(audit_parameter,documentMap,folderMap);
		
		HashMap<HomePatient,List<String>> submissionMap = filterSubmissionSet(submissions);
		
		HashMap<HomePatient,List<String>> home_uuid_map = mergeUUID(documentMap,submissionMap,folderMap);
		
		List<AssociationItem> associations = getAssociations(audit_parameter,home_uuid_map);
		
		ResultParser parser = new ResultParser();
		parser.setDocumentRelationShip(documents,associations);
		PatientContent patientContent = parser.createDocumentRelationShip(associations, 
				submissions, folders, documents, new PatientContent(), includeHistory);
		
		// Post-processing runs only when folders were requested, and only changes the
		// PatientContent already built by the parser.
		if (returnFolders)
		{
			if (folderClassCodes == null)
			{
				// Without a folder filter, folders that contain no document are dropped
				List<FolderItem> folderItems = patientContent.getFolders();
				List<FolderItem> foldersWithDocument = new ArrayList<FolderItem>();
				// A folder is kept only when it is non-null and has a non-empty document list; for
				// example, folders holding 2 documents, 0 documents and a null list leave just the
				// first.
				for (Iterator<FolderItem> folder = folderItems.iterator(); folder.hasNext();)
				{
					FolderItem folderItem = folder.next();
					if ((folderItem != null) && (folderItem.getDocuments() != null)
							&& (folderItem.getDocuments().size() != 0))
						foldersWithDocument.add(folderItem);
				}
				patientContent.setFolders(foldersWithDocument);
			}
			else if ((classCodes == null) && (typeCodes == null) && (practiceSettingCodes == null)
					&& (creationDateTimeRange == null) && (serviceStartDateTimeRange == null)
					&& (serviceStopDateTimeRange == null) && (healthcareFacilityTypeCodes == null) && (eventCodes == null)
					&& (confidentialityCodes == null) && (authorPersons == null) && (formatCodes == null))
			{
				// Only folders were asked for: the documents are not returned
				patientContent.setDocuments(null);
			}
		}
		return patientContent;
	}
	
	/**
	 * Groups the documents from one multi-patient query into one PatientContent per patient ID; no
	 * submission sets or associations are queried, and the list order follows HashMap iteration
	 * rather than query order.
	 */
	public List<PatientContent> getMultiplePatientDocuments (XdsAuditParameter auditParameter, String [] patientIDs,
			CodeQueryParameter classCodes, CodeQueryParameter typeCodes, CodeQueryParameter practiceSettingCodes,
			DateTimeRange creationDateTimeRange, DateTimeRange serviceStartDateTimeRange,
			DateTimeRange serviceStopDateTimeRange, CodeQueryParameter healthcareFacilityTypeCodes,
			CodeQueryParameter eventCodes, CodeQueryParameter confidentialityCodes, String [] authorPersons,
			CodeQueryParameter formatCodes, String [] status, String [] availability, String metadataLevel, String [] type)
	throws DOMException, MissingQueryArgumentException,
			ParserConfigurationException, QueryCreationException,
			SoapRequestException, QueryFailedException,
			ResultParserException, DoubleQueryArgumentException
	{
		List<DocumentItem> documents = getDocumentsForMultiplePatients(auditParameter, patientIDs, classCodes,
				typeCodes, practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange,
				serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes, confidentialityCodes, authorPersons,
				formatCodes, status, availability, metadataLevel, type);
		
		// One PatientContent per patient ID
		HashMap<String,PatientContent> patientContentMap = new HashMap<String,PatientContent>();
		for (Iterator<DocumentItem> document = documents.iterator(); document.hasNext();)
		{
			DocumentItem documentItem = document.next();
			// The first document of a patient creates that patient's PatientContent; later
			// documents reuse it, so putting it back into the map each time replaces it with the
			// same object.
			PatientContent patientContent = patientContentMap.get(documentItem.getPatientID());
			if (patientContent == null)
			{
				patientContent = new PatientContent();
				patientContent.setPatientID(documentItem.getPatientID());
			}
			patientContent.getDocuments().add(documentItem);
			patientContentMap.put(documentItem.getPatientID(), patientContent);
		}
		return new ArrayList<PatientContent>(patientContentMap.values());
	}
	
	/**
	 * Unlike getMultiplePatientDocuments, this groups documents by home community and then by
	 * patient, and queries submission sets and associations for each group before the parser links
	 * them.
	 */
	public List<PatientContent> getAllMultiplePatientDocuments (XdsAuditParameter auditParameter, String [] patientIDs,
			CodeQueryParameter classCodes, CodeQueryParameter typeCodes, CodeQueryParameter practiceSettingCodes,
			DateTimeRange creationDateTimeRange, DateTimeRange serviceStartDateTimeRange,
			DateTimeRange serviceStopDateTimeRange, CodeQueryParameter healthcareFacilityTypeCodes,
			CodeQueryParameter eventCodes, CodeQueryParameter confidentialityCodes, String [] authorPersons,
			CodeQueryParameter formatCodes, String [] status, String [] availability, String metadataLevel, String [] type)
	throws DOMException, MissingQueryArgumentException,
			ParserConfigurationException, QueryCreationException,
			SoapRequestException, QueryFailedException,
			ResultParserException, DoubleQueryArgumentException
	{
		List<PatientContent> patientContents = new ArrayList<PatientContent>();
		List<DocumentItem> documents = getDocumentsForMultiplePatients(auditParameter, patientIDs, classCodes,
				typeCodes, practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange,
				serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes, confidentialityCodes, authorPersons,
				formatCodes, status, availability, metadataLevel, type);
		
		// An empty or null query result gives an empty list without any follow-up query.
		if ((documents == null) || (documents.size() == 0))
			return new ArrayList<PatientContent>();
		
		// Group the documents by home community and then by patient
		Map<String,List<PatientContent>> homePatientContentList = new HashMap<String,List<PatientContent>>();
		for (Iterator<DocumentItem> document = documents.iterator(); document.hasNext();)
		{
			DocumentItem documentItem = document.next();
			String homeCommunityID = documentItem.getHomeCommunityID();
			// Documents with a null home community are grouped together under a substitute key,
			// and that key is then passed as the home community of the group's follow-up queries.
			if (homeCommunityID == null)
				homeCommunityID = "";
			List<PatientContent> patientContentList = homePatientContentList.get(homeCommunityID);
			if (patientContentList == null)
			{
				patientContentList = new ArrayList<PatientContent>();
				homePatientContentList.put(homeCommunityID, patientContentList);
			}
			boolean foundPatientContent = false;
			// Linear search of the group's patients; a new PatientContent is added only when no
			// patient ID matches, so each patient appears at most once per home community.
			for (Iterator<PatientContent> content = patientContentList.iterator(); content.hasNext();)
			{
				PatientContent patientContent = content.next();
				if (patientContent.getPatientID().equals(documentItem.getPatientID()))
				{
					patientContent.addDocument(documentItem);
					foundPatientContent = true;
				}
			}
			if (!foundPatientContent)
			{
				PatientContent patientContent = new PatientContent();
				patientContent.setPatientID(documentItem.getPatientID());
				patientContent.addDocument(documentItem);
				patientContentList.add(patientContent);
			}
		}
		
		// Two queries are sent per patient per home community; for example, 2 communities with 3
		// patients each give 6 submission set queries and 6 association queries.
		for (Iterator<Map.Entry<String,List<PatientContent>>> entries = homePatientContentList.entrySet().iterator();
				entries.hasNext();)
		{
			Map.Entry<String,List<PatientContent>> entry = entries.next();
			String homeCommunityID = entry.getKey();
			List<PatientContent> patientContentList = entry.getValue();
			for (Iterator<PatientContent> content = patientContentList.iterator(); content.hasNext();)
			{
				PatientContent patientContent = content.next();
				// The UUIDs of this patient's documents in this home community are the input for
				// both follow-up queries.
				List<String> documentUUIDList = new ArrayList<String>();
				List<DocumentItem> contentDocuments = patientContent.getDocuments();
				for (Iterator<DocumentItem> contentDocument = contentDocuments.iterator(); contentDocument.hasNext();)
				{
					documentUUIDList.add(contentDocument.next().getUUID());
				}
				List<SubmissionSetItem> submissionSetItems = getSubmissionSets(auditParameter,
						documentUUIDList.toArray(new String[0]), homeCommunityID);
				List<AssociationItem> associationItems = getAssociations(auditParameter,
						documentUUIDList.toArray(new String[0]), homeCommunityID);
				ResultParser parser = new ResultParser();
				// The five-argument parser call is used here, with no folders and no
				// includeHistory flag; the result is a new PatientContent, not the grouping
				// object.
				PatientContent result = parser.createDocumentRelationShip(associationItems, submissionSetItems, null,
						patientContent.getDocuments(), new PatientContent());
				patientContents.add(result);
			}
		}
		return patientContents;
	}
	
	public PatientContent getFolders (XdsAuditParameter audit_parameter, String patientID, DateTimeRange lastUpdateTime,
			CodeQueryParameter codeList, String [] status)
	throws DOMException, MissingQueryArgumentException,
			ParserConfigurationException, QueryCreationException,
			SoapRequestException, QueryFailedException,
			ResultParserException, DoubleQueryArgumentException
	{
		// Delegates with association status and metadata level null.
		return getFolders(audit_parameter, patientID, lastUpdateTime, codeList, status, null, null);
	}
	
	public PatientContent getFolders (XdsAuditParameter audit_parameter, String patientID, DateTimeRange lastUpdateTime,
			CodeQueryParameter codeList, String [] status, String [] association_status, String metadata_level)
	throws DOMException, MissingQueryArgumentException,
			ParserConfigurationException, QueryCreationException,
			SoapRequestException, QueryFailedException,
			ResultParserException, DoubleQueryArgumentException
	{
		// Delegates with isEFA false, so the general folder path is used.
		return getFolders(audit_parameter, patientID, lastUpdateTime, codeList, status, association_status,
				metadata_level, false);
	}
	
	public PatientContent getFolders (XdsAuditParameter auditParameter, String patientID, DateTimeRange lastUpdateTime,
			CodeQueryParameter codeList, String [] status, String [] association_status, String metadata_level,
			boolean isEFA)
	throws DOMException, MissingQueryArgumentException,
			ParserConfigurationException, QueryCreationException,
			SoapRequestException, QueryFailedException,
			ResultParserException, DoubleQueryArgumentException
	{
		// In this branch only folders with Approved status are queried, whatever status the caller
		// passed. Each folder's contents are fetched with Deprecated documents removed, and the
		// result holds folders only, with no submission sets or associations.
		if (isEFA)
		{
			PatientContent patientContent = new PatientContent();
			List<FolderItem> folders = getFoldersForPatient(auditParameter, patientID, lastUpdateTime, codeList,
					new String [] {"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"}, metadata_level);
			for (Iterator<FolderItem> folder = folders.iterator(); folder.hasNext();)
			{
				FolderItem folderItem = folder.next();
				// One contents query per folder, using the folder's unique ID and its own home
				// community.
				FolderContent content = getFolderContents(auditParameter, null, folderItem.getUniqueID(), null, null,
						folderItem.getHomeCommunityID());
				FolderItem folderContent = content.getFolder();
				// Folders whose contents query yields no folder are skipped and not added to the
				// result.
				if (folderContent == null)
					continue;
				
				List<DocumentItem> docs = folderContent.getDocuments();
				for (Iterator<DocumentItem> doc = docs.iterator(); doc.hasNext();)
				{
					DocumentItem documentItem = doc.next();
					// Removal goes through the iterator so the folder's document list is changed
					// in place while it is traversed.
					if (documentItem.getDocumentStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"))
						doc.remove();
				}
				// The same Deprecated removal is applied to every previous version of the folder,
				// following the chain until it ends in null.
				for (FolderItem previousFolder = folderContent.getPreviousVersionFolder(); previousFolder != null;
						previousFolder = previousFolder.getPreviousVersionFolder())
				{
					docs = previousFolder.getDocuments();
					for (Iterator<DocumentItem> doc = docs.iterator(); doc.hasNext();)
					{
						DocumentItem documentItem = doc.next();
						if (documentItem.getDocumentStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"))
							doc.remove();
					}
				}
				patientContent.addFolder(folderContent);
			}
			return patientContent;
		}
		
		// The general path uses the caller's status, and then gathers folder contents, submission
		// sets and associations.
		List<FolderItem> folders = getFoldersForPatient(auditParameter, patientID, lastUpdateTime, codeList, status,
				metadata_level);
		// documents collects every folder document and its child documents; homeUUIDList maps each
		// home community to the UUIDs of those documents and of the folders.
		List<DocumentItem> documents = new ArrayList<DocumentItem>();
		Map<String,List<String>> homeUUIDList = new HashMap<String,List<String>>();
		for (Iterator<FolderItem> folder = folders.iterator(); folder.hasNext();)
		{
			FolderItem folderItem = folder.next();
			FolderContent content = getFolderContents(auditParameter, null, folderItem.getUniqueID(), null, null,
					folderItem.getHomeCommunityID());
			FolderItem folderContent = content.getFolder();
			if (folderContent == null)
				continue;
			
			List<DocumentItem> docs = folderContent.getDocuments();
			for (Iterator<DocumentItem> doc = docs.iterator(); doc.hasNext();)
			{
				// resolveDocuments adds without checking for duplicates, so a document that is in
				// both a folder and one of its previous versions is added twice.
				resolveDocuments(doc.next(), documents, homeUUIDList);
			}
			for (FolderItem previousFolder = folderContent.getPreviousVersionFolder(); previousFolder != null;
					previousFolder = previousFolder.getPreviousVersionFolder())
			{
				docs = previousFolder.getDocuments();
				for (Iterator<DocumentItem> doc = docs.iterator(); doc.hasNext();)
				{
					resolveDocuments(doc.next(), documents, homeUUIDList);
				}
			}
			// Each folder's own UUID is added to its home community's list after its documents.
			List<String> uuidList = homeUUIDList.get(folderItem.getHomeCommunityID());
			if (uuidList == null)
				uuidList = new ArrayList<String>();
			uuidList.add(folderItem.getUUID());
			homeUUIDList.put(folderItem.getHomeCommunityID(), uuidList);
		}
		
		List<SubmissionSetItem> submissions = new ArrayList<SubmissionSetItem>();
		List<AssociationItem> associations = new ArrayList<AssociationItem>();
		// One association query and one submission set query are sent per home community, each
		// with all of that community's UUIDs; null results are skipped.
		for (Iterator<Map.Entry<String,List<String>>> entries = homeUUIDList.entrySet().iterator(); entries.hasNext();)
		{
			Map.Entry<String,List<String>> entry = entries.next();
			String homeCommunityID = entry.getKey();
			List<String> uuidList = entry.getValue();
			List<AssociationItem> associationItems = getAssociations(auditParameter, uuidList.toArray(new String[0]),
					homeCommunityID);
			List<SubmissionSetItem> submissionSetItems = getSubmissionSets(auditParameter,
					uuidList.toArray(new String[0]), homeCommunityID);
			if (submissionSetItems != null)
				submissions.addAll(submissionSetItems);
			if (associationItems != null)
				associations.addAll(associationItems);
		}
		
		ResultParser parser = new ResultParser();
		// The five-argument parser call combines the queried folders, the flattened documents and
		// the collected submission sets and associations.
		return parser.createDocumentRelationShip(associations, submissions, folders, documents, new PatientContent());
	}
	
	// Adds the document and, first, all its child documents to the list and to the uuids of its home community
	private void resolveDocuments (DocumentItem documentItem, List<DocumentItem> documents,
			Map<String,List<String>> homeUUIDList)
	{
		// Recursion is depth-first with children handled before the document itself; for example,
		// A with child B whose child is C yields the order C, B, A. A null home community is used
		// as a map key here, because HashMap permits null keys.
		List<DocumentItem> childs = documentItem.getChildDocuments();
		if (childs != null)
		{
			for (Iterator<DocumentItem> child = childs.iterator(); child.hasNext();)
			{
				resolveDocuments(child.next(), documents, homeUUIDList);
			}
		}
		List<String> uuidList = homeUUIDList.get(documentItem.getHomeCommunityID());
		if (uuidList == null)
			uuidList = new ArrayList<String>();
		uuidList.add(documentItem.getUUID());
		homeUUIDList.put(documentItem.getHomeCommunityID(), uuidList);
		documents.add(documentItem);
	}
	
	/**
	 * Collects each document's UUID and the UUID of every earlier version reached through
	 * getPreviousVersionDocument.
	 */
	private HashMap<HomePatient,List<String>> filterDocuments (List<DocumentItem> documents)
	{
		HashMap<HomePatient,List<String>> home_uuid_map = new HashMap<HomePatient,List<String>>();
		
		for (java.util.Iterator<DocumentItem> document = documents.iterator();
				document.hasNext();)
		{
			DocumentItem rootDocument = document.next();
			addItem(home_uuid_map, rootDocument.getHomeCommunityID(), rootDocument.getPatientID(), rootDocument.getUUID());			
			rootDocument = rootDocument.getPreviousVersionDocument();

			while (rootDocument != null)
			{
				addItem(home_uuid_map,rootDocument.getHomeCommunityID(),rootDocument.getPatientID(),rootDocument.getUUID());
				rootDocument = rootDocument.getPreviousVersionDocument();				
			}
		}
		
		return home_uuid_map;
	}
	/**
	 * Same as filterDocuments, but follows each folder's previous-version chain.
	 */
	private HashMap<HomePatient,List<String>> filterFolder (List<FolderItem> folders)
	{
		HashMap<HomePatient,List<String>> home_uuid_map = new HashMap<HomePatient,List<String>>();
		
		for (java.util.Iterator<FolderItem> folder = folders.iterator();
				folder.hasNext();)
		{
			FolderItem rootFolder = folder.next();
			addItem(home_uuid_map, rootFolder.getHomeCommunityID(), rootFolder.getPatientID(), rootFolder.getUUID());			
			rootFolder = rootFolder.getPreviousVersionFolder();

			while (rootFolder != null)
			{
				addItem(home_uuid_map,rootFolder.getHomeCommunityID(),rootFolder.getPatientID(),rootFolder.getUUID());
				rootFolder = rootFolder.getPreviousVersionFolder();				
			}
		}
		
		return home_uuid_map;
	}
	/**
	 * Submission sets have no version chain, so only each set's own UUID is recorded.
	 */
	private HashMap<HomePatient,List<String>> filterSubmissionSet (List<SubmissionSetItem> submissions)
	{
		HashMap<HomePatient,List<String>> home_uuid_map = new HashMap<HomePatient,List<String>>();
		
		for (java.util.Iterator<SubmissionSetItem> submission = submissions.iterator();
				submission.hasNext();)
		{
			SubmissionSetItem rootSubmission = submission.next();
			addItem(home_uuid_map, rootSubmission.getHomeCommunityID(), rootSubmission.getPatientID(), rootSubmission.getUUID());			
		}
		return home_uuid_map;
	}
	/**
	 * Items with a null home community are ignored. Within one key a UUID is stored once: adding
	 * u1, u2, then u1 again gives [u1, u2].
	 */
	private void addItem (HashMap<HomePatient,List<String>> home_uuid_map, String home, String patientId, String uuid)
	{
		if (home == null)
		{
			return;
		}
		// The lookup key and the stored key are separate HomePatient objects; they match because
		// equality and hash come from the same string.
		List<String> list = home_uuid_map.get(new HomePatient(home,patientId));
		if (list == null)
		{
			list = new ArrayList<String>();
			list.add(uuid);
			home_uuid_map.put(new HomePatient(home,patientId), list);
		}
		else
		{
			if (!list.contains(uuid))
			{
				list.add(uuid);
			}
		}
	}
	/**
	 * Adds the submission UUIDs and, when folder_map is non-null, the folder UUIDs into the lists
	 * of document_map for keys it already holds. With documents {K1:[d1]} and submission sets
	 * {K1:[s1], K2:[s2]}, the result is {K1:[d1, s1]}; K2 is dropped. The input map is changed and
	 * returned, and duplicates are not removed.
	 */
	private HashMap<HomePatient,List<String>> mergeUUID (HashMap<HomePatient,List<String>> document_map, HashMap<HomePatient,List<String>> submission_map,
			HashMap<HomePatient,List<String>> folder_map)
	{
		for (java.util.Iterator<HomePatient> home = submission_map.keySet().iterator();
				home.hasNext();)
		{
			HomePatient homePatient = home.next();
			List<String> uuids = document_map.get(homePatient);			
			if (uuids != null)
				uuids.addAll(submission_map.get(homePatient));
		}
		if (folder_map != null)
		{
			for (java.util.Iterator<HomePatient> home = folder_map.keySet().iterator();
					home.hasNext();)
			{
				HomePatient homePatient = home.next();
				List<String> uuids = document_map.get(homePatient);				
				if (uuids != null)
					uuids.addAll(folder_map.get(homePatient));
			}
		}
		
		return document_map;
	}
	
	/**
	 * Sends one submission set query per document key and, when folderMap is non-null, one per
	 * folder key, and joins the results without removing duplicates.
	 */
	private List<SubmissionSetItem> getSubmissions(XdsAuditParameter audit_parameter,
			HashMap<HomePatient,List<String>> documentMap, HashMap<HomePatient,List<String>> folderMap)
	throws MissingQueryArgumentException, ParserConfigurationException, 
		   QueryCreationException, SoapRequestException, QueryFailedException, 
		   ResultParserException
	{
		List<SubmissionSetItem> submissionList = new ArrayList<SubmissionSetItem>();
		
		for (java.util.Iterator<HomePatient> home = documentMap.keySet().iterator();
		home.hasNext();)
		{
			HomePatient homePatient = home.next();
			List<String> uuids = documentMap.get(homePatient);
			List<SubmissionSetItem> submissions = getSubmissionSets(audit_parameter,uuids.toArray(new String[0]),homePatient.getHomeCommunityId());	
			for (java.util.Iterator<SubmissionSetItem> submission = submissions.iterator();
					submission.hasNext();)
				submissionList.add(submission.next());
		}
		
		if (folderMap != null)
		{			
			for (java.util.Iterator<HomePatient> home = folderMap.keySet().iterator();
			home.hasNext();)
			{
				HomePatient homePatient = home.next();
				List<String> uuids = folderMap.get(homePatient);
				List<SubmissionSetItem> submissions = getSubmissionSets(audit_parameter,uuids.toArray(new String[0]),homePatient.getHomeCommunityId());	
				for (java.util.Iterator<SubmissionSetItem> submission = submissions.iterator();
						submission.hasNext();)
					submissionList.add(submission.next());
			}
		}
		
		return submissionList;
	}
	/**
	 * Sends one association query per key, with that key's UUIDs and home community, and joins the
	 * results in key iteration order.
	 */
	private List<AssociationItem> getAssociations(XdsAuditParameter audit_parameter,
			HashMap<HomePatient,List<String>> home_uuid_map)
	throws DOMException, MissingQueryArgumentException, ParserConfigurationException,
		   QueryCreationException, SoapRequestException, QueryFailedException,
		   ResultParserException
	{
		List<AssociationItem> association_list = new ArrayList<AssociationItem>();
		
		for (java.util.Iterator<HomePatient> home = home_uuid_map.keySet().iterator();
		home.hasNext();)
		{
			HomePatient homePatient = home.next();
			List<String> uuids = home_uuid_map.get(homePatient);			
			List<AssociationItem> associations = getAssociations(audit_parameter,uuids.toArray(new String[0]),homePatient.getHomeCommunityId());
			for (java.util.Iterator<AssociationItem> association = associations.iterator();
					association.hasNext();)
				association_list.add(association.next());
		}
		return association_list;		
	}
	
	/**
	 * Builds a new DocumentItem with the same UUID and the listed metadata. Authors get new
	 * AuthorMetadata objects with institution, person, telecommunication, role and speciality;
	 * other values are passed on as the getters return them. Child documents, association items
	 * and the previous-version link are not set on the copy.
	 */
	private DocumentItem clone (DocumentItem item)
	{
		DocumentItem clone = new DocumentItem(item.getUUID());
		
		clone.setUniqueID(item.getUniqueID());		
		
		List<AuthorMetadata> authors = item.getAuthor();
		List<AuthorMetadata> authorClone = new ArrayList<AuthorMetadata>();
		if (authors != null)
		{
			for (java.util.Iterator<AuthorMetadata> author = authors.iterator();
					author.hasNext();)
			{
				AuthorMetadata data = author.next();
				
				AuthorMetadata cloneData = new AuthorMetadata(data.getAuthorInstitution(),
						data.getAuthorPerson(),data.getAuthorTelecommunication());
				cloneData.setAuthorRole(data.getAuthorRole());
				cloneData.setAuthorSpeciality(data.getAuthorSpeciality());	
				
				authorClone.add(cloneData);
			}
			clone.setAuthor(authorClone);
		}
		
		clone.setClassCode(item.getClassCode());
		clone.setConfidentialityCode(item.getConfidentialityCode());
		clone.setCreationTime(item.getCreationTimeCalendar());
		clone.setDescription(item.getDescription());
		clone.setDocumentStatus(item.getDocumentStatus());		
		clone.setEventCode(item.getEventCode());
		clone.setFormatCode(item.getFormatCode());
		clone.setHash(item.getHash());		
		clone.setHealthcareFacilityCode(item.getHealthcareFacilityCode());
		clone.setHomeCommunityID(item.getHomeCommunityID());
		clone.setLanguageCode(item.getLanguageCode());
		clone.setLegalAuthenticator(item.getLegalAuthenticator());
		clone.setMimeType(item.getMimeType());
		clone.setName(item.getName());
		clone.setPatientID(item.getPatientID());
		clone.setPracticeSettingCode(item.getPracticeSettingCode());
		clone.setRepositoryUniqueID(item.getRepositoryUniqueID());
		clone.setServiceStartTime(item.getServiceStartTimeCalendar());
		clone.setServiceStopTime(item.getServiceStopTimeCalendar());
		clone.setSize(item.getSize());
		clone.setSourceRecordTargetID(item.getSourceRecordTargetID());
		clone.setSourceRecordTargetInfo(item.getSourceRecordTargetInfo());
		clone.setTypeCode(item.getTypeCode());
		clone.setParentDocumentID(item.getParentDocumentID());
		clone.setParentDocumentRelationship(item.getParentDocumentRelationship());
		clone.setLogicalID(item.getLogicalID());
		clone.setVersion(item.getVersion());
		clone.setDocumentAvailability(item.getDocumentAvailability());
		
		return clone;
	}
	/**
	 * Map key combining home community and patient ID; a null patient ID is allowed and becomes
	 * part of the string form.
	 */
	static class HomePatient
	{
		private String homeCommunityId = null;
		private String patientId = null;
		
		public HomePatient (String homeCommunityId, String patientId)
		{
			this.homeCommunityId = homeCommunityId;
			this.patientId = patientId;
		}
		
		public String getHomeCommunityId ()
		{
			return homeCommunityId;
		}
		public String getPatientId ()
		{
			return patientId;
		}
		public String toString()
		{
			// This string is the basis of both equals and hashCode, so two keys with the same
			// parts always match.
			return homeCommunityId + "|" + patientId;
		}
		public int hashCode()
		{
			// The hash is taken from the string form, which keeps it consistent with equals.
			int i = toString().hashCode();
			System.out.println(i);
			return i;
		}
		public boolean equals(Object obj)
		{
			if (obj == null)
				return false;
			// Any object whose toString gives the same text counts as equal.
			return (toString().equals(obj.toString()));
		}
	}
	/**
	 * Returns the documents with the given uuids or unique IDs, together with their
	 * submission sets and associations.
	 * 
	 * @param auditParameter - XdsAuditParameter object containing the information relative to
	 * 							the user executing the application.
	 * @param uuids - Array of document uuids to query.
	 * @param uniqueIDs - Array of document unique IDs to query.
	 * @param associationStatus - Array containing the status of the associations to query.
	 * @param metadataLevel - String containing the metadata level to query.
	 * @param homeCommunityID - String containing the home community ID of the documents.
	 * @return - PatientContent containing the documents found, or an empty PatientContent.
	 * @throws DOMException
	 * @throws MissingQueryArgumentException - thrown if a required argument was not transferred
	 * @throws ParserConfigurationException
	 * @throws QueryCreationException
	 * @throws SoapRequestException
	 * @throws QueryFailedException
	 * @throws ResultParserException
	 * @throws DoubleQueryArgumentException
	 */
	public PatientContent getAllByDocumentID (XdsAuditParameter auditParameter, String [] uuids,
			String [] uniqueIDs, String [] associationStatus, String metadataLevel, String homeCommunityID)
		throws DOMException, MissingQueryArgumentException,
			ParserConfigurationException, QueryCreationException,
			SoapRequestException, QueryFailedException,
			ResultParserException, DoubleQueryArgumentException
	{
			// Queries the documents by UUID or unique ID with their associations attached; an
			// empty or null result gives an empty PatientContent.
			List<DocumentItem> documents = getDocumentsAndAssociations(auditParameter, uuids, uniqueIDs, 
					associationStatus, metadataLevel, homeCommunityID);
			
			if ((documents == null) || (documents.size() == 0))
				return new PatientContent();
			
			List<String> documentUUIDs = new ArrayList<String>();
			for (java.util.Iterator<DocumentItem> document = documents.iterator(); document.hasNext();)
			{
				documentUUIDs.add(document.next().getUUID());
			}
			
			// A single submission set query covers every document found, using the same metadata
			// level and home community.
			List<SubmissionSetItem> submissions = getSubmissionSets(auditParameter, 
					documentUUIDs.toArray(new String[0]), metadataLevel, homeCommunityID);
			
			List<AssociationItem> allAssociations = new ArrayList<AssociationItem>();
			
			// The associations come from the document items rather than from a separate
			// association query.
			for (java.util.Iterator<DocumentItem> document = documents.iterator(); document.hasNext();)
			{
				DocumentItem documentItem = document.next();
				List<AssociationItem> documentAssociations = documentItem.getAssociationItems();
				for (java.util.Iterator<AssociationItem> documentAssociation = documentAssociations.iterator(); documentAssociation.hasNext();)
				{					
					allAssociations.add(documentAssociation.next());
				}
			}
			
			ResultParser parser = new ResultParser();
			
			// History is not included.
			return parser.createDocumentRelationShip(allAssociations, submissions, null, documents, new PatientContent(), false);					
	}
	
	/**
	 * This method returns the history for the documentEntry provided. It returns a reference to all
	 * previous version of the document, the associated parent documents and the related documents
	 * grouped together into submission sets.
	 * 
	 * @param audit_parameter - XdsAuditParameter object containing the information relative to
	 * 							the user executing the application.
	 * @param document - DocumentItem containing at minimum the uuid value and the home community
	 * 					ID of the document.
	 * @return PatientContent containing references to the documents and the document history.
	 * @throws DOMException
	 * @throws MissingQueryArgumentException - thrown if a required argument was not transferred
	 * @throws ParserConfigurationException
	 * @throws QueryCreationException
	 * @throws SoapRequestException
	 * @throws QueryFailedException
	 * @throws ResultParserException
	 * @throws DoubleQueryArgumentException
	 */
	public PatientContent getDocumentHistory (XdsAuditParameter audit_parameter, DocumentItem document)
	throws DOMException, MissingQueryArgumentException, ParserConfigurationException,
		   QueryCreationException, SoapRequestException, QueryFailedException,
		   ResultParserException, DoubleQueryArgumentException
	{
		// Only the UUID and home community of the given item are used.
		return getDocumentHistory(audit_parameter,document.getUUID(),document.getHomeCommunityID());
	}
	
	/**
	 * This method returns the history for the documentEntry provided. It returns a reference to all
	 * previous version of the document, the associated parent documents and the related documents
	 * grouped together into submission sets.
	 * 
	 * @param audit_parameter - XdsAuditParameter object containing the information relative to
	 * 							the user executing the application.
	 * @param uuid - String containing the uuid of the document.
	 * @param home_community_id - String containing the home community ID of the document.
	 * @return PatientContent containing references to the documents and the document history.
	 * @throws DOMException
	 * @throws MissingQueryArgumentException - thrown if a required argument was not transferred
	 * @throws ParserConfigurationException
	 * @throws QueryCreationException
	 * @throws SoapRequestException
	 * @throws QueryFailedException
	 * @throws ResultParserException
	 * @throws DoubleQueryArgumentException
	 */
	public PatientContent getDocumentHistory (XdsAuditParameter audit_parameter, String uuid, String home_community_id)
	throws DOMException, MissingQueryArgumentException, ParserConfigurationException,
			QueryCreationException, SoapRequestException, QueryFailedException,
			ResultParserException, DoubleQueryArgumentException
	{
		// Passes Identifier.Status_All and metadata level "2".
		return getDocumentHistory(audit_parameter,uuid,Identifier.Status_All,"2",home_community_id);
	}
	/**
	 * This method returns the history for the documentEntry provided. It returns a reference to all
	 * previous version of the document, the associated parent documents and the related documents
	 * grouped together into submission sets.
	 * 
	 * @param audit_parameter - XdsAuditParameter object containing the information relative to
	 * 							the user executing the application.
	 * @param uuid - String containing the uuid of the document.
	 * @param association_status - ignored; all association statuses are queried.
	 * @param metadata_level - ignored; metadata level "2" is queried.
	 * @param home_community_id - String containing the home community ID of the document.
	 * @return PatientContent containing references to the documents and the document history.
	 * @throws DOMException
	 * @throws MissingQueryArgumentException - thrown if a required argument was not transferred
	 * @throws ParserConfigurationException
	 * @throws QueryCreationException
	 * @throws SoapRequestException
	 * @throws QueryFailedException
	 * @throws ResultParserException
	 * @throws DoubleQueryArgumentException
	 */
	public PatientContent getDocumentHistory
	(XdsAuditParameter audit_parameter, String uuid, String [] association_status, String metadata_level,
			String home_community_id)
	throws DOMException, MissingQueryArgumentException, ParserConfigurationException,
			QueryCreationException, SoapRequestException, QueryFailedException,
			ResultParserException, DoubleQueryArgumentException
	{
		association_status = Identifier.Status_All;
		metadata_level = "2";
		// The starting document is queried with its associations attached; no result gives an
		// empty PatientContent.
		List<DocumentItem> document = getDocumentsAndAssociations
			(audit_parameter, new String [] {uuid},
			null, association_status, metadata_level,home_community_id);		
		
		if ((document == null) || (document.size() == 0))
			return new PatientContent();
		
		// Submission sets are queried only for the starting UUID.
		List<SubmissionSetItem> submission = getSubmissionSets(audit_parameter,new String [] {uuid},metadata_level,home_community_id);
		List<AssociationItem> association = document.get(0).getAssociationItems();
		List<DocumentItem> documents = new ArrayList<DocumentItem>();
		List<SubmissionSetItem> submissions = new ArrayList<SubmissionSetItem>();
		// Associations are keyed by ID so that the same association, found again by a later
		// recursive query, is stored once; documents and submission sets are collected in plain
		// lists.
		HashMap<String,AssociationItem> associationMap = new HashMap<String,AssociationItem> ();
				
		// The recursive walk fills documents, submissions and associationMap in place; they are
		// read only after it returns.
		getHistory(audit_parameter,uuid,home_community_id,document,submission,association,
				documents,submissions,associationMap,association_status,metadata_level);
		
		List<AssociationItem> associations = new ArrayList<AssociationItem>();
		
		// The association order follows HashMap iteration.
		for (java.util.Iterator<AssociationItem> itemIterator = associationMap.values().iterator();
				itemIterator.hasNext();)
		{
			associations.add(itemIterator.next());
		}
		
		ResultParser parser = new ResultParser();
		return parser.createDocumentRelationShip(associations, submissions, null, documents, 
				new PatientContent(),true);					
	}
	/**
	 * Records the starting document (as a clone, once), the first submission set and its
	 * associations, then parses them to find linked documents. When the parsed first document
	 * itself has size -1 it is walked backwards, and its children or grandchildren with size -1
	 * are walked forwards.
	 */
	private void getHistory (XdsAuditParameter audit_parameter, String uuid, 
			String home_community_id, List<DocumentItem> documents, List<SubmissionSetItem> submissions,
			List<AssociationItem> associations, List<DocumentItem> documentList, 
			List<SubmissionSetItem> submissionList, HashMap<String,AssociationItem> associationMap,
			String [] association_status, String metadata_level)
	throws MissingQueryArgumentException, ParserConfigurationException, QueryCreationException,
		   SoapRequestException, QueryFailedException, ResultParserException, DoubleQueryArgumentException
	{
		addDocumentToList(documentList, documents);
		// Only the first submission set returned is recorded, so the list must hold at least one
		// entry; submission sets are not de-duplicated.
		submissionList.add(submissions.get(0));
		for (java.util.Iterator<AssociationItem> association = associations.iterator();
		association.hasNext();)
		{
			AssociationItem item = association.next();
			String id = item.getId();
			if (!associationMap.containsKey(id))
				associationMap.put(id, item);
		}

		ResultParser parser = new ResultParser();
		PatientContent patientContent = new PatientContent();
		patientContent =
			parser.createDocumentRelationShip(associations, submissions, null, documents, 
					patientContent,true);
				
		// The walk stops when parsing yields no document or the first document has no children.
		if (patientContent.getDocuments().size() == 0) return;
		if (!patientContent.getDocuments().get(0).hasChildDocuments()) return;
		
		//Follow parent;
		if (patientContent.getDocuments().get(0).getSize() == -1)
		{
			// The starting UUID is passed as init_uuid so that the backward walk skips it among
			// grandchildren.
			getDocumentPastHistory(audit_parameter, patientContent.getDocuments().get(0).getUUID(), 
				uuid, home_community_id, documentList, submissionList, associationMap, association_status, metadata_level);
		}
		
		// Only two levels are checked here: children with size -1 are followed directly; otherwise
		// their own children with size -1 are followed. Deeper levels are reached through the
		// recursive calls.
		List<DocumentItem> childs = patientContent.getDocuments().get(0).getChildDocuments();
		
		for (java.util.Iterator<DocumentItem> child = childs.iterator(); child.hasNext();)
		{
			DocumentItem childDocument = child.next();
			if (childDocument.getSize() == -1)
				getDocumentFutureHistory(audit_parameter, childDocument.getUUID(), 
						home_community_id, documentList, submissionList, associationMap, association_status, metadata_level);
			else
			{
				if (childDocument.hasChildDocuments())
				{
					List<DocumentItem> subchilds = childDocument.getChildDocuments();
					for (java.util.Iterator<DocumentItem> subchild = subchilds.iterator(); subchild.hasNext();)
					{
						DocumentItem subchildDocument = subchild.next();
						if (subchildDocument.getSize() == -1)
							getDocumentFutureHistory(audit_parameter, subchildDocument.getUUID(), 
								home_community_id, documentList, submissionList, associationMap, association_status, metadata_level);
					}
				}
			}
		}
		
	}
	/**
	 * Repeats the getHistory steps for an earlier document, recursing backwards while the parsed
	 * first document has size -1, and then following other branches forwards.
	 */
	private void getDocumentPastHistory (XdsAuditParameter audit_parameter, String uuid, 
			String init_uuid, String home_community_id, List<DocumentItem> documents, 
			List<SubmissionSetItem> submissions,HashMap<String,AssociationItem> associationMap,
			String [] association_status, String metadata_level)						
	throws DOMException, MissingQueryArgumentException, ParserConfigurationException,
		   QueryCreationException, SoapRequestException, QueryFailedException, 
		   ResultParserException, DoubleQueryArgumentException
	{
		List<DocumentItem> documentList = getDocumentsAndAssociations
			(audit_parameter, new String [] {uuid},
			null,association_status,metadata_level,home_community_id);
				
		if ((documentList == null) || (documentList.size() == 0))
			return;
		
		// Only the first submission set is kept, as in getHistory.
		List<SubmissionSetItem> submissionList = getSubmissionSets(audit_parameter,new String [] {uuid},metadata_level,home_community_id);
		List<AssociationItem> associationList = documentList.get(0).getAssociationItems();
		
		addDocumentToList(documents, documentList);
		submissions.add(submissionList.get(0));
		for (java.util.Iterator<AssociationItem> association = associationList.iterator();
		association.hasNext();)
		{
			AssociationItem item = association.next();
			String id = item.getId();
			if (!associationMap.containsKey(id))
				associationMap.put(id, item);
		}
		
		ResultParser parser = new ResultParser();
		PatientContent patientContent = new PatientContent();
		patientContent =
			parser.createDocumentRelationShip(associationList, submissionList, null, documentList, 
					patientContent,true);		
		
		if (patientContent.getDocuments().size() == 0) return;
		if (!patientContent.getDocuments().get(0).hasChildDocuments()) return;
		
		// The recursion passes this call's UUID as the next init_uuid, so each level skips the
		// document it was reached from.
		if (patientContent.getDocuments().get(0).getSize() == -1)
			getDocumentPastHistory(audit_parameter, patientContent.getDocuments().get(0).getUUID(), 
				uuid, home_community_id, documents, submissions, associationMap, association_status, metadata_level);
		
		List<DocumentItem> childs = patientContent.getDocuments().get(0).getChildDocuments();
		
		for (java.util.Iterator<DocumentItem> child = childs.iterator(); child.hasNext();)
		{
			DocumentItem childDocument = child.next();
			if (childDocument.hasChildDocuments())
			{			
				List<DocumentItem> subchilds = childDocument.getChildDocuments();
				// Grandchildren are followed only when a child has more than one of them, and a
				// grandchild equal to init_uuid is skipped; Objects.equals also handles a null
				// UUID.
				if (subchilds.size() > 1)
				{
					for (java.util.Iterator<DocumentItem> subchild = subchilds.iterator(); subchild.hasNext();)
					{
						DocumentItem subchildDocument = subchild.next();
						if ((subchildDocument.getSize() == -1) && !java.util.Objects.equals(subchildDocument.getUUID(), init_uuid))
							getDocumentFutureHistory(audit_parameter, subchildDocument.getUUID(), 
								home_community_id, documents, submissions, associationMap, association_status, metadata_level);
					}
				}
			}
			else
			{
				// Children without children of their own are followed forwards when their size is
				// -1.
				if (childDocument.getSize() == -1)
				getDocumentFutureHistory(audit_parameter, childDocument.getUUID(), 
						home_community_id, documents, submissions, associationMap, association_status, metadata_level);						
			}
		}
	}
	/**
	 * Walks forwards from the given document, adding it, its first submission set and its new
	 * associations, and then recursing into linked documents.
	 */
	private void getDocumentFutureHistory(XdsAuditParameter audit_parameter, String uuid, 
			String home_community_id, List<DocumentItem> documents, 
			List<SubmissionSetItem> submissions, HashMap<String,AssociationItem> associationMap,
			String [] association_status, String metadata_level)
	throws DOMException, MissingQueryArgumentException, ParserConfigurationException,
		   QueryCreationException, SoapRequestException, QueryFailedException,
		   ResultParserException, DoubleQueryArgumentException
	{
		List<DocumentItem> documentList = getDocumentsAndAssociations
			(audit_parameter, new String [] {uuid},
			null,association_status,metadata_level,home_community_id);
				
		if ((documentList == null) || (documentList.size() == 0))
			return;
		
		List<SubmissionSetItem> submissionList = getSubmissionSets(audit_parameter,new String [] {uuid},metadata_level,home_community_id);
		List<AssociationItem> associationList = documentList.get(0).getAssociationItems();
		
		addDocumentToList(documents, documentList);
		submissions.add(submissionList.get(0));
		for (java.util.Iterator<AssociationItem> association = associationList.iterator();
		association.hasNext();)
		{
			AssociationItem item = association.next();
			String id = item.getId();
			if (!associationMap.containsKey(id))
				associationMap.put(id, item);
		}
		
		ResultParser parser = new ResultParser();
		PatientContent patientContent = new PatientContent();
		patientContent =
			parser.createDocumentRelationShip(associationList, submissionList, null, documentList, 
					patientContent,true);		
		
		if (patientContent.getDocuments().size() == 0) return;
		if (!patientContent.getDocuments().get(0).hasChildDocuments()) return;
		
		List<DocumentItem> childs = patientContent.getDocuments().get(0).getChildDocuments();
		
		for (java.util.Iterator<DocumentItem> child = childs.iterator(); child.hasNext();)
		{
			DocumentItem childDocument = child.next();
			// Children with size -1 are followed directly. For other children every grandchild is
			// followed regardless of its size, unlike in getHistory.
			if (childDocument.getSize() == -1)
				getDocumentFutureHistory(audit_parameter, childDocument.getUUID(), 
							home_community_id, documents, submissions, associationMap, association_status, metadata_level);
			else
			{
				if (childDocument.hasChildDocuments())
				{
					List<DocumentItem> subchilds = childDocument.getChildDocuments();
					for (java.util.Iterator<DocumentItem> subchild = subchilds.iterator(); subchild.hasNext();)
					{
						DocumentItem subchildDocument = subchild.next();
						getDocumentFutureHistory(audit_parameter, subchildDocument.getUUID(), 
								home_community_id, documents, submissions, associationMap, association_status, metadata_level);
					}
				}
			}
		}
	}
	/**
	 * Only the first element of documents is considered. A clone of it is appended when no UUID in
	 * documentList matches; for example, with documentList [A, B], passing [B] changes nothing,
	 * while passing [C] appends a copy of C.
	 */
	private void addDocumentToList(List<DocumentItem> documentList, List<DocumentItem> documents)
	{
		boolean allready_added = false;
		
		for (java.util.Iterator<DocumentItem> document = documentList.iterator(); document.hasNext();)
		{
			DocumentItem item = document.next();				
			// The scan does not stop at the first match; the flag only records that one was found.
			if (item.getUUID().equals(documents.get(0).getUUID()))
				allready_added = true;
		}					
		if (!allready_added)
			documentList.add(clone(documents.get(0)));
	}
}
