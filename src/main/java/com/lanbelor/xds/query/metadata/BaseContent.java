package com.lanbelor.xds.query.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents all the content that can be returned from an XDS query
 * base content object.  This is the representation provided from an XDS query.
 *
 */
public class BaseContent {

	/**
	 * Lists start empty so the add methods work without calling a setter first. The setters
	 * replace them with the caller's own list object, and a null list makes later adds throw.
	 */
	private List<FolderItem> folders = new ArrayList<FolderItem>();
	private List<DocumentItem> documents = new ArrayList<DocumentItem>();
	private List<SubmissionSetItem> submissionSets = new ArrayList<SubmissionSetItem>();
	private List<AssociationItem> associations = new ArrayList<AssociationItem>();
	
	
	/**
	 * Default Constructor
	 */
	public BaseContent() {
		
	}
	
	
	/**
	 * Adds a folder to this content object.
	 * @param fi - Folder item from XDS query
	 */
	public void addFolder(FolderItem fi) {
		folders.add(fi);
	}
	
	
	/**
	 * Sets an ArrayList of Folder Items to this content object
	 * @param fi - Array of Folder Items from XDS Query
	 */
	public void setFolders(List<FolderItem> fi) {
		this.folders = fi;
	}

	
	/**
	 * Returns an ArrayList of FolderItems retrieved from an
	 * XDS Query
	 * @return	An ArrayList of FolderItems retrieved from an
	 * 			XDS Query
	 */
	protected List<FolderItem> getFolders() {
		// Protected, unlike getDocuments, so subclasses such as FolderContent can read the
		// folders.
		return folders;
	}
	
	
	/**
	 * Removes a folder from this collection if it exists as a base-level folder
	 * @param fi - Folder Item to be removed from this collection
	 * @return			The folder removed, or null for folder not removed
	 */
	public FolderItem removeFolder(FolderItem fi) {
		// List.remove matches by equals first. Only if that fails is a different object with the
		// same UUID searched for.
		if (folders.remove(fi)) {
			return fi;
		} else {
			
			/* Check each folder for UUID equivalence
			 * Remove Folder item if found
			*/
			for (FolderItem folder : folders) {
				if (folder.getUUID().equals(fi.getUUID())) {
					// The removal inside the for-each is followed at once by return. Continuing
					// the loop after removing would throw ConcurrentModificationException.
					folders.remove(folder);
					// Returns the argument, not the list element removed, and only the first UUID
					// match is removed.
					return fi;
				}
			}
		}
		
		return null;
	}
	
	
	/**
	 * Adds a document to this content object.
	 * @param di - Document item from XDS query
	 */
	public void addDocument(DocumentItem di) {
		documents.add(di);
	}
	
	
	/**
	 * Sets an ArrayList of Documents Items to this content object
	 * @param di - Array of Document Items from XDS Query
	 */
	public void setDocuments(List<DocumentItem> di) {
		this.documents = di;
	}
	
	
	/**
	 * Returns an ArrayList of DocumentItems retrieved from an
	 * XDS Query
	 * @return	An ArrayList of DocumentItems retrieved from an
	 * 			XDS Query
	 */
	public List<DocumentItem> getDocuments() {
		return documents;
	}
	
	
	/**
	 * Removes a document from this collection if it exists as a base-level document
	 * @param di - Document Item to be removed from this collection
	 * @return			The document removed, or null for document not removed
	 */
	public DocumentItem removeDocument(DocumentItem di) {
		if (documents.remove(di)) {
			return di;
		} else {
			
			/* Check each Document for UUID equivalence
			 * Remove Document item if found
			*/
			for (DocumentItem document : documents) {
				if (document.getUUID().equals(di.getUUID())) {
					documents.remove(document);
					return di;
				}
			}
		}
		
		return null;
	}
	
	
	/**
	 * Removes a document from this collection if it exists as a folder document
	 * @param di - Document Item to be removed from this collection
	 * @return			The folder of the document removed, or null for document 
	 *                   not removed
	 */
	public FolderItem removeFolderDocument(DocumentItem di) {
		// This local list hides the documents field. It holds each folder's own document list, so
		// removals change that folder.
		List<DocumentItem> documents = null;

		// Check each Folder for document
		// Remove document if found
		for (FolderItem folder : folders) {
			documents = folder.getDocuments();
			
			if (documents.remove(di)) {	
				// Returns the folder that held the document, not the document. Folders after the
				// first match are not searched.
				return folder;
			} else {
				
				/* Check each Document for UUID equivalence
				 * Remove Document item if found
				*/
				for (DocumentItem document : documents) {
					if (document.getUUID().equals(di.getUUID())) {
						documents.remove(document);
						return folder;
					}
				}
			}			
		}
		
		return null;
	}
		
	
	/**
	 * Adds a submission set to this content object.
	 * @param ssi - SubmissionSet item from XDS query
	 */
	public void addSubmissionSet(SubmissionSetItem ssi) {
		submissionSets.add(ssi);
	}
	
	
	/**
	 * Sets an ArrayList of Submission Set Items to this content object
	 * @param ssi - Array of SubmissionSet Items from XDS Query
	 */
	public void setSubmissionSets(List<SubmissionSetItem> ssi) {
		this.submissionSets = ssi;
	}

	
	/**
	 * Returns an ArrayList of SubmissionSets retrieved from an
	 * XDS Query
	 * @return	An ArrayList of SubmissionSets retrieved from an
	 * 			XDS Query
	 */
	protected List<SubmissionSetItem> getSubmissionSets() {
		return submissionSets;
	}
	
	
	/**
	 * Adds an association to this content object.
	 * @param ai - Association item from the result set
	 */
	public void addAssociation(AssociationItem ai) {
		associations.add(ai);		
	}

	
	/**
	 * Sets an ArrayList of Association Items to this content object
	 * @param ai - Array of Associations Items from XDS Query
	 */
	public void setAssociations(List<AssociationItem> ai) {
		this.associations = ai;
	}

	
	/**
	 * Returns an ArrayList of Associations retrieved from an
	 * XDS Query
	 * @return	An ArrayList of Associations retrieved from an
	 * 			XDS Query
	 */
	protected List<AssociationItem> getAssociations() {
		return associations;
	}
}
