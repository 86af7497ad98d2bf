/*
 * Mutable bean for an XDS submission set: identifiers, source id, submission time, content type
 * code, intended recipients and authors, each set independently, with an indented multi-line text
 * form built by toString(String).
 */
package com.lanbelor.xds.metadata;

import java.io.Serializable;
import java.util.List;

/**
 * Metadata of an XDS submission set.
 */
public class SubmissionSetMetadata implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String uuid;
	private String name;
	private String description;
	private String patientID;
	private String uniqueID;
	private String sourceID;
	/**
	 * Held as the raw string given, not parsed into a Calendar as the document times are, so no
	 * date format is checked here.
	 */
	private String submissionTime;
	private CodeMetadata contentTypeCode;
	/**
	 * Both lists start as null rather than empty, unlike the code lists of folders and documents,
	 * so an unset list prints as null.
	 */
	private List<String> intendedRecipients;
	private List<AuthorMetadata> author;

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

	public String getSourceID()
	{
		return sourceID;
	}

	public void setSourceID(String sourceID)
	{
		this.sourceID = sourceID;
	}

	public String getSubmissionTime()
	{
		return submissionTime;
	}

	/**
	 * Whatever string is passed is stored and printed unchanged.
	 */
	public void setSubmissionTime(String submissionTime)
	{
		this.submissionTime = submissionTime;
	}

	public CodeMetadata getContentTypeCode()
	{
		return contentTypeCode;
	}

	public void setContentTypeCode(CodeMetadata contentTypeCode)
	{
		this.contentTypeCode = contentTypeCode;
	}

	public List<String> getIntendedRecipients()
	{
		return intendedRecipients;
	}

	public void setIntendedRecipients(List<String> intendedRecipients)
	{
		this.intendedRecipients = intendedRecipients;
	}

	public List<AuthorMetadata> getAuthor()
	{
		return author;
	}

	public void setAuthor(List<AuthorMetadata> author)
	{
		this.author = author;
	}

	/**
	 * @param tab prefix of every line
	 * @return the metadata, one value a line
	 */
	public String toString(String tab)
	{
		// The heading is indented by tab and each value by tab plus one more tab; lists print
		// through List.toString, so authors appear through AuthorMetadata.toString and the content
		// type code as code^displayName^scheme.
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n" + tab + "--> SubmissionSet Metadata <--");
		buffer.append("\n\t" + tab + "UUID:                     " + getUUID());
		buffer.append("\n\t" + tab + "Name:                     " + getName());
		buffer.append("\n\t" + tab + "Description:              " + getDescription());
		buffer.append("\n\t" + tab + "PatientID:                " + getPatientID());
		buffer.append("\n\t" + tab + "UniqueID:                 " + getUniqueID());
		buffer.append("\n\t" + tab + "SourceID:                 " + getSourceID());
		buffer.append("\n\t" + tab + "SubmissionTime:           " + getSubmissionTime());
		buffer.append("\n\t" + tab + "ContentTypeCode:          " + getContentTypeCode());
		buffer.append("\n\t" + tab + "IntendedRecipients:       " + getIntendedRecipients());
		buffer.append("\n\t" + tab + "Author:                   " + getAuthor());
		return buffer.toString();
	}
}
