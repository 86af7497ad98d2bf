/*
 * Holds one folder returned by a query. It extends the shared folder metadata with status, update
 * time, home community, logical id, version, the folder's submission set, and the documents and
 * associations linked to it. Result handling fills it through the setters and add methods.
 * Documents are kept unique by UUID, while associations are appended as given. A folder can point
 * to an earlier version of itself, forming a chain that the text form follows. toString renders an
 * indented tree of the folder and its linked items, while toJSONObject emits only the folder's own
 * scalar fields.
 */
package com.lanbelor.xds.query.metadata;

import com.lanbelor.xds.metadata.FolderMetadata;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONString;

public class FolderItem extends FolderMetadata implements JSONString {

	private static final long serialVersionUID = -1614533626466252949L;
	
	private String						folder_status = null;
	private String						lastUpdateTime = null;

	private String						home_community_id = null;
	
	private String						lid = null;
	private String						version = null;
	
	/**
	 * Link to the prior version of this folder; null means there is none, which is what
	 * hasPreviousVersionFolder reports.
	 */
	private FolderItem					previous_version_folder = null;
	
	private SubmissionSetItem			submission_set;
	
	/**
	 * Starts as an empty list rather than null, so getDocuments callers and the print loop never
	 * meet a null list.
	 */
	private List<DocumentItem>			documents = new ArrayList<DocumentItem>();
	private List<AssociationItem>		associations = new ArrayList<AssociationItem>();
	
	public FolderItem(String uuid) {
		
		setUUID(uuid);
	}

	public String getFolderStatus() {
		
		return folder_status;
	}

	public void setFolderStatus(String folder_status) {
		
		this.folder_status = folder_status;
	}

	public String getLastUpdateTime() {
		
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getHomeCommunityID() {
		
		return home_community_id;
	}

	public void setHomeCommunityID(String home_community_id) {
		
		this.home_community_id = home_community_id;
	}
	
	public String getLogicalID() {
		
		return lid;
	}

	public void setLogicalID(String lid) {
		
		this.lid = lid;
	}
	
	public String getVersion() {
		
		return version;
	}

	public void setVersion(String version) {
		
		this.version = version;
	}
	
	public void setPreviousVersionFolder(FolderItem fi) {
		
		previous_version_folder = fi;
	}
	
	public FolderItem getPreviousVersionFolder() {
		
		return previous_version_folder;
	}
	
	public boolean hasPreviousVersionFolder() {
		
		return (previous_version_folder != null);
	}
	
	public void setSubmissionSet(SubmissionSetItem ssi) {
		
		submission_set = ssi;
	}
	
	public SubmissionSetItem getSubmissionSet() {
		
		return submission_set;
	}
	
	/**
	 * Skips di when an entry with the same UUID is already held, so adding the same document twice
	 * keeps one copy. A null di never matches and is appended.
	 */
	public void addDocument(DocumentItem di) {
		
		for (DocumentItem document : documents) {
			
			if (document != null && di != null && document.getUUID().equals(di.getUUID()))
				return;
		}
		
		documents.add(di);
	}
	
	/**
	 * Scans the whole list, keeps the last entry whose UUID matches, then removes only that one
	 * entry. A null di matches nothing and leaves the list unchanged.
	 */
	public void removeDocument(DocumentItem di) {
		
		DocumentItem remove = null;
		for (DocumentItem document : documents) {
			
			if (document != null && di != null && document.getUUID().equals(di.getUUID()))
				remove = document;
		}
		
		if (remove != null) {
			
			documents.remove(remove);
		}
	}
	
	/**
	 * Returns the held list itself, so changes made by the caller show up in this folder.
	 */
	public List<DocumentItem> getDocuments() {
		
		return documents;
	}
	
	public void addAssociationItem(AssociationItem ai) {
		
		associations.add(ai);
	}
	
	/**
	 * Keeps the caller's list as it is, without copying, so later changes on either side are
	 * shared.
	 */
	public void setAssociationItems(ArrayList<AssociationItem> ai) {
		
		associations = ai;
	}
	
	public List<AssociationItem> getAssociationItems() {
		
		return associations;
	}
	
	public String toString() {
		
		return toString(true, true, true, "");
	}
	
	public String toString(String tab) {
		
		return toString(true, true, true, tab);
	}
	
	public String toString(boolean printSubSet, boolean printDocs, boolean printAssocItem) {
		
		return toString(printSubSet, printDocs, printAssocItem, "");
	}

	/**
	 * Each nested item is printed with one more tab than its parent. For tab "", the folder fields
	 * sit at one tab and the fields of its submission set at two.
	 */
	public String toString(boolean printSubSet, boolean printDocs, boolean printAssocItems, String tab) {
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(super.toString(tab));

		buffer.append("\n" + tab + "--> Folder Item <--");
		buffer.append("\n\t" + tab + "Status:                   " + getFolderStatus());
		buffer.append("\n\t" + tab + "Last Update:              " + getLastUpdateTime());
		buffer.append("\n\t" + tab + "LID:                      " + getLogicalID());
		buffer.append("\n\t" + tab + "Version:                  " + getVersion());
		buffer.append("\n\t" + tab + "Home CommunityID:         " + getHomeCommunityID());
		
		if (printSubSet && getSubmissionSet() != null) {
			
			buffer.append("\n\n\t" + tab + "Folder SubmissionSet" + getSubmissionSet().toString(tab + "\t"));
		}
		
		if (printAssocItems && getAssociationItems() != null) {
			
			for (AssociationItem association : getAssociationItems()) {
				
				buffer.append("\n\n\t" + tab + "Folder Association" + association.toString(true, tab + "\t") + "\n");
			}
		}
		
		if (printDocs && getDocuments().size() != 0) {
			
			for (DocumentItem document : getDocuments()) {
				
				buffer.append("\n\n\t" + tab + "Folder Document" + document.toString(tab + "\t"));
			}
		}
		
		// The previous version is always printed in full with all three sections, whatever flags
		// this call got, and its own previous version follows in turn.
		FolderItem previousVersion = getPreviousVersionFolder();
		if (previousVersion != null) {
			
			buffer.append("\n\n\t" + tab + "Previous Folder Item " + previousVersion.toString(tab + "\t") + "\n"); 
		}
		
		return buffer.toString();
	}


	@Override
	public String toJSONString() throws JSONException {
		
		return toJSONObject().toString();
	}
	
	/**
	 * org.json's put removes a key whose value is null, so unset fields are left out rather than
	 * written as null. Documents, associations, the submission set, logical id and version are not
	 * part of this object.
	 */
	public JSONObject toJSONObject() throws JSONException {
		
		JSONObject obj = new JSONObject();
		
		obj.put("availabilityStatus", getFolderStatus());
		obj.put("codeList", getCodeList());
		
		obj.put("comments", getDescription());
		
		obj.put("entryUUID", getUUID());
		obj.put("homeCommunityId", getHomeCommunityID());
		obj.put("lastUpdateTime", getLastUpdateTime());
		obj.put("patientId", getPatientID());
		
		obj.put("title", getName());
		obj.put("uniqueId", getUniqueID());
		
		return obj;
	}
}
