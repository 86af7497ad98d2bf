/*
 * Groups the folders, documents and associations found for one patient ID. The lists are kept by
 * the base content class, and the getters here pass them through unchanged. toString prints the
 * counts, then each folder and document in full, between banner lines.
 */
package com.lanbelor.xds.query.metadata;

import java.util.List;

public class PatientContent extends BaseContent {

	private String patientID;

	/**
	 * This form leaves the patient ID null until setPatientID is called, and toString then prints
	 * "null" for it.
	 */
	public PatientContent() { }
	
	public PatientContent(String patientID) {
		
		setPatientID(patientID);
	}

	public void setPatientID(String patientID) {
		
		this.patientID = patientID;
	}

	public String getPatientID() {
		
		return patientID;
	}


	@Override
	public List<FolderItem> getFolders() {
		
		return super.getFolders();
	}


	@Override
	public List<DocumentItem> getDocuments() {
		
		return super.getDocuments();
	}


	@Override
	public List<AssociationItem> getAssociations() {
		
		return super.getAssociations();
	}

	public String toString() {
		
		StringBuffer buffer = new StringBuffer();

		buffer.append("*********************************************************************************************************************\n");
		buffer.append("PatientContent ID " + getPatientID() + "\n"); 
		
		// Each section is guarded separately, so a null folder or document list only drops its
		// count and listing instead of failing.
		if (getFolders() != null) {
			
			buffer.append("Folders " + getFolders().size() + "\n");
		}
		
		if (getDocuments() != null) {
			
			buffer.append("Documents " + getDocuments().size() + "\n");
		}
		
		if (getFolders() != null) {
			
			buffer.append("**************** Folders ****************\n");
			for (FolderItem folder : getFolders()) {
				
				buffer.append(folder + "\n");
			}
		}
		
		if (getDocuments() != null) {
			
			buffer.append("*************** Documents ***************\n");
			for (DocumentItem document : getDocuments()) {
				
				buffer.append(document + "\n");
			}
		}
		
		buffer.append("*********************************************************************************************************************\n");
		
		return buffer.toString();
	}
}
