package com.lanbelor.xds.query.metadata;

import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.DocumentMetadataIntegrated;
import com.lanbelor.xds.metadata.DocumentResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONString;

/**
 * DocumentItem.java	<br/>
 * An XDS Document Metadata object.  Contains all the 
 * attributes necessary to represent an XDS Document.	<br/>
 * 
 * A DocumentItem can reference a SubmissionSetItem which contains the attributes necessary
 * to represent an XDS Submission Set object, as well as parent and child documents
 * and associations.
 *
 */
public class DocumentItem extends DocumentMetadataIntegrated implements JSONString {

	/**
	 * Fixed serialization ID. Changing it makes previously serialized DocumentItems unreadable.
	 */
	private static final long serialVersionUID = 1994486710219007110L;

	private String document_status = null;
	private String uri = null;
	private String home_community_id = null;
	private String lid = null;
	private String version = null;
	private String document_availability = null;
	/**
	 * Printed by toString only; it is not linked into the child document list.
	 */
	private DocumentItem previous_version_document = null;
	private String object_type = null;
	private DocumentResponse byteResponse = null;
	
	private SubmissionSetItem submission_set = null;

	private DocumentItem parent_document = null;
	/**
	 * Children start empty. addChildDocument keeps at most one entry per logical ID among children
	 * that have a version.
	 */
	private List<DocumentItem> child_documents = new ArrayList<DocumentItem>(); 
	
	private List<AssociationItem> associations = new ArrayList<AssociationItem>();	


	/**
	 * Default constructor
	 * @param uuid - Unique ID for this element
	 */
	public DocumentItem(String uuid) {
		// The UUID is the only value set at construction; every other field stays null until its
		// setter runs.
		setUUID(uuid);
	}	


	/**
	 * Returns the Status of this document
	 * @return				The implied document status
	 */
	public String getDocumentStatus() {
		return document_status;
	}
	
	
	/**
	 * Sets the document status
	 * @param document_status - document status
	 */
	public void setDocumentStatus(String document_status) {
		this.document_status = document_status;
	}
	

	/**
	 * Returns the URI of this document
	 * @return	The implied URI of this document
	 */
	public String getURI() {
		return uri;
	}

	
	/**
	 * Sets the URI of this document
	 * @param uri - URI of this document
	 */
	public void setURI(String uri) {
		this.uri = uri;
	}	


	/**
	 * Returns the Home Community ID of this document
	 * @return	The Home Community ID of this document
	 */
	public String getHomeCommunityID() {
		return home_community_id;
	}

	
	/**
	 * Sets the home community id for this document
	 * @param home_community_id - Home community id for this document
	 */
	public void setHomeCommunityID(String home_community_id) {
		this.home_community_id = home_community_id;
	}


	/**
	 * Returns the document Logical ID
	 * @return	The document Logical ID
	 */
	public String getLogicalID() {
		return lid;
	}
	
	
	/**
	 * Sets the document Logical id
	 * @param lid - Logical id for this document
	 */
	public void setLogicalID(String lid) {
		this.lid = lid;
	}

	
	/**
	 * Returns the version of this document
	 * @return	The version of this document
	 */
	public String getVersion() {
		return version;
	}
	
	
	/**
	 * Sets the version of this document
	 * @param version - version for this document
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	
	/**
	 * Returns the Availability status for this document
	 * @return	The Availability status for this document
	 */
	public String getDocumentAvailability() {
		return document_availability;
	}
	
	
	/**
	 * Sets the Availability status for this document
	 * @param document_availability - Availability status for this document
	 */
	public void setDocumentAvailability(String document_availability) {
		this.document_availability = document_availability;
	}

	
	/**
	 * Sets the previous version of this document
	 * @param di - Previous version of this document
	 */
	public void setPreviousVersionDocument(DocumentItem di) {
		previous_version_document = di;
	}
	
	
	/**
	 * Returns the previous version of this document
	 * @return	The previous version of this document
	 * @see		DocumentItem#hasPreviousVersionDocument()
	 */
	public DocumentItem getPreviousVersionDocument() {
		return previous_version_document;
	}
	
	
	/**
	 * Returns 'true' if this document item has a previous version, 
	 * 'false' otherwise
	 * @return	'true' if this document item has a previous version, 
	 * 'false' otherwise
	 * @see		DocumentItem#getPreviousVersionDocument()
	 */
	public boolean hasPreviousVersionDocument() {
		return previous_version_document != null;
	}
	
	
	/**
	 * Returns the object type for this document
	 * @return	The object type for this document
	 */
	public String getObjectType() {
		return object_type;
	}


	/**
	 * Sets the object type for this document
	 * @param object_type - Object type for this document
	 */
	public void setObjectType(String object_type) {
		this.object_type = object_type;
	}
	
	
	
	/**
	 * Returns the document content response object, if 
	 * it has been set
	 * @return	the document content response object if 
	 * it has been set
	 */
	public DocumentResponse getDocumentResponse() {
		return byteResponse;
	}
	
	
	/**
	 * Set a document content response object to this Item.
	 * Typically, a response is set if a document has been retrieved
	 * through a RetrieveDocument transaction.
	 */
	public void setDocumentResponse(DocumentResponse byteResponse) {
		this.byteResponse = byteResponse;
	}
	
	
		
	/**
	 * Set a submission set associated with this document
	 * @param ssi - Associated submission set for this document
	 */
	public void setSubmissionSet(SubmissionSetItem ssi) {
		submission_set = ssi;
	}
	
	
	/**
	 * Returns the submission set associated with this document, if any
	 * @return	The submission set associated with this document, if any
	 */
	public SubmissionSetItem getSubmissionSet() {
		return submission_set;
	}
	
	
	/**
	 * Set a parent document to this document.
	 * If a document has an association to another document, then a report 
	 * should consider that document as a "SubDocument"
	 * Other characteristics of SubDocument types may be different implementation-base
	 * but this property is effective indication that whatever characteristics 
	 * make this a subdocument, the document should not be treated as a parent
	 * 
	 * Well known SubDocument ASSOC Types are Addendum, Appendm, Addition, Transform, and Transform.RPLC
	 * If a document has an ASSOC of this type, this document will be set as a child to the
	 * target document
	 * 
	 * Documents with newer versions are also listed as a child document.	
	 * 
	 * This listing of child documents is useful for a report writer to list SubDocuments
	 * 
	 * @param di - Parent document for this document
	 * @see	 DocumentItem#getParentDocument()
	 */
	public void setParentDocument(DocumentItem di) {		
		// The link goes both ways: the field is set here and the parent is asked to list this
		// document. The parent may decline when it already has a child with the same logical ID
		// that is not older, which leaves this document pointing to a parent that does not list
		// it. A null di throws after the field is already set.
		parent_document = di;
		
		// Add this document to the parents child collection
		di.addChildDocument(this);
	}
	
	
	/**
	 * Removes the parent document to this document.
	 * All SubDocuments can be deleted from a collection.  This method allows a user to 
	 * build a collection document that can also be managed for display purposes
	 * @param di - Parent document to detach this document from
	 * @see	 DocumentItem#setParentDocument(DocumentItem)
	 */
	public void removeParentDocument(DocumentItem di) {		
		// Clears the field whatever di is, even if di is not the current parent, then asks di to
		// drop this document from its children.
		parent_document = null;
		
		// Remove this document from the parents child collection
		di.removeChildDocument(this);
	}
	
	
	/**
	 * Returns the parent document to this document.
	 * If a document has an association to another document, then a report 
	 * should consider that document as a "SubDocument"
	 * Other characteristics of SubDocument types may be different, but this property 
	 * is effective indication that whatever characteristics make this a subdocument, 
	 * that the document should not be treated as a parent
	 * 
	 * Well known SubDocument ASSOC Types are Addendum, Appendm, Addition, Transform, and Transform.RPLC
	 * If a document has an ASSOC of this type, this document will be set as a child to the
	 * target document
	 * 
	 * This listing of child documents is useful for a report writer to list SubDocuments
	 * 
	 * @return	the parent document to this document
	 */
	public DocumentItem getParentDocument() {
		return parent_document;
	}
	
	
	/**
	 * Returns a boolean determining if this document has a 
	 * parent document.  If this method returns 'true', use 
	 * the 'getParentDocument()' method to retrieve the parent 
	 * document
	 * @return	'true' if this document has a parent document
	 * 			'false' otherwise
	 * @see		DocumentItem#getParentDocument()
	 */
	public boolean hasParentDocument() {
		return parent_document != null;
	}
	
	
	/**
	 * Returns the first document in the SubDocument
	 * collection.  If the current document doesn't have a 
	 * parent document, then {@code this} document is returned.
	 * Otherwise, the first document with no parent is returned
	 * @return	The first document in the SubDocument collection, 
	 * 			which might be this document, if this document
	 * 			has no parent document.
	 */
	public DocumentItem getFirstDocument() {
		if (hasParentDocument()) {
			// Walks up the parent chain. For C with parent B whose parent is A,
			// C.getFirstDocument() returns A.
			return getParentDocument().getFirstDocument();
		} else {
			return this;
		}
	}
	
	
	/**
	 * Adds a document to this documents list of child documents
	 * @param di - Document to add to this list of child documents
	 * @see		DocumentItem#setParentDocument(DocumentItem)
	 */
	public void addChildDocument(DocumentItem di) {
		// Check for a document containing the same LID and VersionInfo
		// If multiple versions of the Document exists, but only the 
		// most current document should be returned
		DocumentItem newerVersion = null;
		// Both stay null unless an older child with the same logical ID is found.
		DocumentItem olderVersion = null;
		
		for (DocumentItem child : child_documents) {
			// A child is compared only when both logical IDs are set and equal and both versions
			// are non-empty. Otherwise di is added alongside it.
			if (child.getLogicalID() != null && di.getLogicalID() != null &&
				child.getLogicalID().equals(di.getLogicalID()) &&
				child.getVersion() != null && 
				child.getVersion().length() != 0 &&
				di.getVersion() != null &&
				di.getVersion().length() != 0) {
				
				// Versions compare as numbers, not text: "1.10" parses to 1.1 and counts as older
				// than "1.9". A version that is not numeric throws NumberFormatException.
				if (new Double(child.getVersion()) <
					new Double(di.getVersion())) {
					// child version is older
					
					// Replace child in the list of documents
					// with newer version
					olderVersion = child;
					// If several older children share the logical ID, only the last one seen is
					// recorded and removed.
					newerVersion = di;
					
					// Keep checking the remaining children
					continue;	
				} else {
					// this version is newer, or equal
					
					// Valid versions/documents only exist
					// as a single document.  If there are 
					// two documents with same lid and version,
					// then only one of them is added as a child
					return;
				}
			}
		}
				
		// Example: a child with LID X version 1 is replaced when X version 2 arrives. Adding X
		// version 1 again, or any lower version, changes nothing.
		if (newerVersion != null) {
			
			// Contains newer version, replace the older document
			// with newer version
			
			// Remove older version and add the newer version
			// to the list of child documents for this document
			child_documents.remove(olderVersion);
			// newerVersion is always di here, so di goes to the end of the list, not into the
			// older child's position.
			child_documents.add(newerVersion);			
		} else {
			child_documents.add(di);
		}
	}
	
	
	/**
	 * Removes a document from this documents list of child documents.
	 * @param di - Document to remove from this list of child documents
	 * @see		DocumentItem#setParentDocument(DocumentItem)
	 */
	public void removeChildDocument(DocumentItem di) {
		// Remove SubDocument from this collection
		child_documents.remove(di);
	}
	
	
	/**
	 * Returns a list of child SubDocuments for this document.	<br/>
	 * As a well known guideline, all association of following list of AssociationTypes will be
	 * targets and considered child SubDocuments.	<br/>
	 * 	urn:ihe:iti:2007:AssociationType:Addendum	<br/>
	 * 	urn:ihe:iti:2007:AssociationType:Appendm	<br/>
	 * 	urn:ihe:iti:2007:AssociationType:Addition	<br/>
	 * 	urn:ihe:iti:2007:AssociationType:Transform	<br/>
	 * 	urn:ihe:iti:2007:AssociationType:Transform.RPLC	<br/>
	 * 
	 * Documents listed in this collection should also have associations or SubmissionSets
	 * associated with it.  Since those objects are known when discovered during the 
	 * transform process, the child document should always contain, as a minimum, those 
	 * associations and SubmissionSets
	 * @return	A list of child documents for this document
	 */
	public List<DocumentItem> getChildDocuments() {
		return child_documents;
	}	
	
	
	/**
	 * Returns a boolean determining if this document has child documents.
	 * If this method returns 'true', use the 'getChildDocuments()' method to retrieve
	 * the child documents
	 * @return	'true' if this document has child documents
	 * 			'false' otherwise
	 * @see		DocumentItem#getChildDocuments()
	 */
	public boolean hasChildDocuments() {
		return child_documents.size() != 0;
	}
	
	
	/**
	 * Add an association item to the list of associations for this document
	 * @param ai - Associations to add to this document
	 */
	public void addAssociationItem(AssociationItem ai) {
		if (associations == null) {
			associations = new ArrayList<AssociationItem>();
		}
		for (AssociationItem association : associations) {
			// Duplicates are found by ID using equals. The association already stored is kept and
			// ai is dropped.
			if (association.getId().equals(ai.getId())) {
				// association already exists
				return;
			}
		}
			
		// Association added when it doesn't already exist
		associations.add(ai);
	}
	
	
	/**
	 * Set a list of associations to this document item
	 * @param ai - Associations to add to this document
	 */
	public void setAssociationItems(ArrayList<AssociationItem> ai) {
		// Stores the given list itself. A null list is allowed and reads back as an empty list.
		associations = ai;
	}	
	
	
	/**
	 * Returns a list of associations that are associated to this document
	 * @return	A list of associations that are associated to this document
	 */
	public List<AssociationItem> getAssociationItems() {
		if (associations == null) {
			// A new empty list on each call, so items added to it are not kept.
			return new ArrayList<AssociationItem>();
		} else {
			return associations;
		}
	}
	
	
	@Override
	public String toString() {
		// Full output: submission set, child documents and associations all included.
		return toString(true, true, true, true);
	}	
	
	
	/**
	 * Returns a toString() representation of this Document.
	 * It contains all of the attributes necessary to represent this
	 * document item.  
	 */
	@Override
	public String toString(String tab) {
		return toString(true, true, true, true, tab);
	}
	
			
	/**
	 * Returns a toString() representation of this Document.
	 * It contains all of the attributes necessary to represent this
	 * document item.  
	 * Includes indications if you want the submission set, child documents
	 * and associations to be included
	 * 
	 * @param printSubSet - Print associated submission set with this document
	 * @param printFolder - Print associated folder with this document
	 * @param printChildDocs - Print child documents of this document
	 * @param printAssocItems - Print any associations for this document
	 * @return				a toString() representation of this Document
	 */
	public String toString(boolean printSubSet, boolean printFolder, boolean printChildDocs, boolean printAssocItems) {
		return toString(printSubSet, printFolder, printChildDocs, printAssocItems, "");
	}
	
		
	/**
	 * Returns a toString() representation of this Document.
	 * It contains all of the attributes necessary to represent a 
	 * DocumentEntry.
	 * Includes indications if you want the submission set, child documents
	 * and associations to be included
	 * Also takes a string prefix for tab spaceing in the result set
	 * @param printSubSet - Print associated submission set with this document
	 * @param printFolder - Print associated folder with this document
	 * @param printChildDocs - Print child documents of this document
	 * @param printAssocItems - Print any associations for this document
	 * @param tab - Tab spacer
	 * @return	a toString() representation of this Document
	 */
	public String toString(boolean printSubSet, boolean printFolder, boolean printChildDocs, boolean printAssocItems, String tab) {
		StringBuffer buffer = new StringBuffer();
		// The metadata from DocumentMetadataIntegrated comes first, then this item's own fields at
		// the same indent.
		buffer.append(super.toString(tab));
		buffer.append("\n" + tab + "--> Document Item <--");
		buffer.append("\n\t" + tab + "Status:                   " + getDocumentStatus());
		buffer.append("\n\t" + tab + "LID:                      " + getLogicalID());
		buffer.append("\n\t" + tab + "Version:                  " + getVersion());
		buffer.append("\n\t" + tab + "DocumentAvailabilty:      " + getDocumentAvailability());
		
		// The URI line appears only when the URI is set. The home community ID line always
		// appears, even when null.
		if (uri != null) {
			buffer.append("\n\t" + tab + "URI:                      " + uri);
		}
		
		buffer.append("\n\t" + tab + "Home CommunityID:         " + home_community_id);
		
		if (printAssocItems && getAssociationItems() != null) {
			for (AssociationItem association : getAssociationItems()) {
				buffer.append("\n\n\t" + tab + "Document Association" + association.toString(true, tab + "\t") + "\n");
			}
		}
	
		if (printSubSet && getSubmissionSet() != null) {
			buffer.append("\n\n\t" + tab + "Document SubmissionSet" + getSubmissionSet().toString(tab + "\t"));
		}

		if (getPreviousVersionDocument() != null) {
			// The previous version is printed whatever the flags are, and in full through
			// toString(tab).
			buffer.append("\n\n\t" + tab + "Previous Document" + getPreviousVersionDocument().toString(tab + "\t"));
		}		
		
		if (printChildDocs && getChildDocuments() != null) {
			for (DocumentItem childDocument : getChildDocuments()) {
				// Children are printed with every part included, one tab deeper, and each child's
				// own children follow recursively.
				buffer.append("\n\n\t" + tab + "Child Document" + childDocument.toString(tab + "\t") + "\n");
			}
		}		
		
		return buffer.toString();
	}


	/**
	 * Returns a JSONString version of the DocumentItem, with the keys
	 * author, availabilityStatus, classCode, comments, confidentialityCode, creationTime,
	 * entryUUID, eventCodeList, formatCode, hash, healthcareFacilityTypeCode,
	 * homeCommunityId, languageCode, legalAuthenticator, mimeType, patientId,
	 * practiceSettingCode, repositoryUniqueId, serviceStartTime, serviceStopTime,
	 * size, sourcePatientId, sourcePatientInfo, title, typeCode, uniqueId
	 * and referenceIdList.
	 */
	@Override
	public String toJSONString() throws JSONException {
		return toJSONObject().toString();
	}


	/**
	 * Similar to 'toJSONString()' returns a JSONObject of the DocumentEntry
	 */
	public JSONObject toJSONObject() throws JSONException {
		
		JSONObject obj = new JSONObject();
		JSONArray author = new JSONArray();

		// Collect the author metadata
		List<AuthorMetadata> authors = getAuthor();

		if (authors != null) {
			for (AuthorMetadata am : authors) {
				author.put(am.toJSONObject());
			}
		}		
		
		// JSONObject.put drops a key whose value is null, so unset fields are left out of the
		// JSON.
		obj.put("author", author);
		obj.put("availabilityStatus", getDocumentStatus());
		obj.put("classCode", getClassCode());
		obj.put("comments", getDescription());
		obj.put("confidentialityCode", getConfidentialityCode());
		obj.put("creationTime", getCreationTime());
		// entryUUID is the UUID given at construction.
		obj.put("entryUUID", getUUID());
		obj.put("eventCodeList", new JSONArray(getEventCode()));
		obj.put("formatCode", getFormatCode());
		obj.put("hash", getHash());
		obj.put("healthcareFacilityTypeCode", getHealthcareFacilityCode());
		obj.put("homeCommunityId", getHomeCommunityID());
		obj.put("languageCode", getLanguageCode());
		obj.put("legalAuthenticator", getLegalAuthenticator());
		// The mime type must be set; its string form is what goes into the JSON.
		obj.put("mimeType", getMimeType().getMimeType());
		obj.put("patientId", getPatientID());
		obj.put("practiceSettingCode", getPracticeSettingCode());
		obj.put("repositoryUniqueId", getRepositoryUniqueID());
		obj.put("serviceStartTime", getServiceStartTime());
		obj.put("serviceStopTime", getServiceStopTime());
		obj.put("size", getSize());
		obj.put("sourcePatientId", getSourceRecordTargetID());
		obj.put("sourcePatientInfo", getSourceRecordTargetInfo());
		obj.put("title", getName());		
		obj.put("typeCode", getTypeCode());
		obj.put("uniqueId", getUniqueID());

		obj.put("referenceIdList", getReferenceIdList());
		
		return obj;
	}
}
