/*
 * Holds the header values for a key object: a coded document title, a user name and a free-text
 * description. The data carriers for both creating and loading key objects hold one of these.
 */
package com.lanbelor.xds.dicom.kos.dataobject;

public class KeyObjectInformation
{
	private DicomCodeDefinition document_title;
	private String user_name;
	private String description;
	
	/**
	 * Leaves every field null; callers fill them in through the setters.
	 */
	public KeyObjectInformation()
	{
		//do nothing
	}
	
	public KeyObjectInformation(DicomCodeDefinition 	document_title, 
									String 		user_name, 
									String 		description)
	{
		setDocumentTitle(document_title);
		setUserName(user_name);
		setDescription(description);
	}
	
	
	public void setDocumentTitle(DicomCodeDefinition document_title)
	{
		this.document_title = document_title;
	}
	
	
	public DicomCodeDefinition getDocumentTitle()
	{
		return document_title;
	}
	
	
	public void setUserName(String user_name)
	{
		this.user_name = user_name;
	}
	
	
	public String getUserName()
	{
		return user_name;
	}
	
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	
	public String getDescription()
	{
		return description;
	}
	
}
