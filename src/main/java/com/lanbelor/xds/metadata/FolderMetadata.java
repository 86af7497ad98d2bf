/*
 * Mutable bean for an XDS folder's UUID, name, description, patient id, unique id and code list,
 * with an indented multi-line text form built by toString(String).
 */
package com.lanbelor.xds.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Metadata of an XDS folder.
 */
public class FolderMetadata implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String uuid;
	private String name;
	private String description;
	private String patientID;
	private String uniqueID;
	/**
	 * Starts as an empty list so a folder without codes prints [] and can be appended to;
	 * setCodeList may still replace it with null.
	 */
	private List<CodeMetadata> codeList = new ArrayList<CodeMetadata>();

	public String getUUID()
	{
		return uuid;
	}

	public void setUUID(String uuid)
	{
		this.uuid = uuid;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getPatientID()
	{
		return patientID;
	}

	public void setPatientID(String patientID)
	{
		this.patientID = patientID;
	}

	public String getUniqueID()
	{
		return uniqueID;
	}

	public void setUniqueID(String uniqueID)
	{
		this.uniqueID = uniqueID;
	}

	public List<CodeMetadata> getCodeList()
	{
		return codeList;
	}

	public void setCodeList(List<CodeMetadata> codeList)
	{
		// The list is stored by reference, not copied.
		this.codeList = codeList;
	}

	/**
	 * @param tab prefix of every line
	 * @return the metadata, one value a line
	 */
	public String toString(String tab)
	{
		// The heading is indented by tab and each value by tab plus one more tab; unset values
		// print as null and codes print as code^displayName^scheme inside brackets.
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n" + tab + "--> Folder Metadata <--");
		buffer.append("\n\t" + tab + "UUID:                     " + getUUID());
		buffer.append("\n\t" + tab + "Name:                     " + getName());
		buffer.append("\n\t" + tab + "Description:              " + getDescription());
		buffer.append("\n\t" + tab + "PatientID:                " + getPatientID());
		buffer.append("\n\t" + tab + "UniqueID:                 " + getUniqueID());
		buffer.append("\n\t" + tab + "CodeList:                 " + getCodeList());
		return buffer.toString();
	}
}
