package com.lanbelor.xds.query.metadata;

import java.util.List;

/**
 * Represents a Folder Content object.	<br/>
 * This object contains a single folder.
 *
 */
public class FolderContent extends BaseContent {

	/**
	 * Default Constructor
	 */
	public FolderContent() {
		super();
	}

	
	/**
	 * Returns the folder associated with this content.
	 * This method takes the first folder from the BaseContent
	 * List of Folders, and returns it.
	 * @return		The folder associated with this content
	 */
	public FolderItem getFolder() {
		// Only the first folder counts. For example, with three folders added, the second and
		// third are never returned here.
		if (getFolders() == null || getFolders().size() == 0) {
			return null;
		} else {
			return getFolders().get(0);
		}
	}
	

	/**
	 * Returns the documents from the internal folder associated with this content.
	 * @return		The documents of the folder associated with this content
	 */
	@Override
	public List<DocumentItem> getDocuments() {
		if (getFolder() != null) {
			return getFolder().getDocuments();
		} else {
			// Returns null when there is no folder, where BaseContent returns its list. Documents
			// added with addDocument are not visible through this method.
			return null;
		}		
	}	
	
	
	/**
	 * Returns a representation of the folder content
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("*********************************************************************************************************************\n");
		buffer.append("FolderContent\n");
		if (getFolder() != null) {
			buffer.append(getFolder().toString() + "\n");
		}
		buffer.append("*********************************************************************************************************************\n");
		
		return buffer.toString();
	}	
}
