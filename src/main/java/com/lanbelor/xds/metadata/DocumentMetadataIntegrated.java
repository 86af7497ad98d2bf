/*
 * Holds the metadata fields of one XDS document entry as plain mutable properties and converts the
 * three clinical times between Calendar and HL7 date-time strings. The times are stored as UTC
 * Calendars; toCalendar parses a 4- to 14-digit HL7 value strictly, and the string getters format
 * through toHl7, so a date read back has all 14 digits. toString(String) prints every field on its
 * own indented line through those getters, so times appear in HL7 form there too.
 */
package com.lanbelor.xds.metadata;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Metadata of an XDS document entry.
 */
public class DocumentMetadataIntegrated implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Full pattern; toCalendar cuts it to the length of its input so shorter HL7 values parse with
	 * fewer fields.
	 */
	private static final String HL7_FORMAT = "yyyyMMddHHmmss";

	private String uuid;
	private List<AuthorMetadata> author;
	private CodeMetadata classCode;
	private String description;
	private CodeMetadata confidentialityCode;
	/**
	 * The event code list starts empty, while every other reference field starts as null until its
	 * setter runs.
	 */
	private List<CodeMetadata> eventCode = new ArrayList<CodeMetadata>();
	private CodeMetadata formatCode;
	private String hash;
	private CodeMetadata healthcareFacilityCode;
	private String languageCode;
	private String legalAuthenticator;
	private MimeType mimeType;
	private String name;
	private String patientID;
	private CodeMetadata practiceSettingCode;
	private String repositoryUniqueID;
	/**
	 * A primitive, so an entry whose size was never set reports 0 rather than null.
	 */
	private long size;
	private String sourceRecordTargetID;
	private List<String> sourceRecordTargetInfo;
	private CodeMetadata typeCode;
	private String uniqueID;
	private String parentDocumentID;
	private String parentDocumentRelationship;
	private List<String> referenceIdList;
	/**
	 * The three times are kept as Calendars; getCreationTime and its siblings return HL7 strings,
	 * and the Calendar getters return the stored object itself.
	 */
	private Calendar creationTime;
	private Calendar serviceStartTime;
	private Calendar serviceStopTime;

	/**
	 * @param hl7 an HL7 date-time of 4 to 14 digits (UTC), e.g. 20080131 or 200801311230
	 * @return the time, or null for null or a value that is no HL7 date-time
	 */
	public static Calendar toCalendar(String hl7)
	{
		// Fewer than 4 digits cannot hold a year and more than 14 exceed the pattern, so such
		// values return null before any parsing.
		if (hl7 == null || hl7.length() < 4 || hl7.length() > 14)
			return null;
		// For 200801311230 (12 characters) the pattern becomes yyyyMMddHHmm, so the minutes are
		// the last field read and the seconds are zero.
		SimpleDateFormat format = new SimpleDateFormat(HL7_FORMAT.substring(0, hl7.length()));
		// Parsing and the returned Calendar both use UTC, so the digits map to the same clock
		// fields with no zone offset applied.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Non-lenient, a value such as 20081301 (month 13) raises ParseException and yields null
		// instead of rolling over into the next year.
		format.setLenient(false);
		try
		{
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			calendar.setTime(format.parse(hl7));
			return calendar;
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	/**
	 * @return the time as HL7 date-time (UTC, yyyyMMddHHmmss), or null
	 */
	public static String toHl7(Calendar calendar)
	{
		if (calendar == null)
			return null;
		// Always the full 14-digit pattern in UTC: toCalendar("20080131") gives midnight UTC, and
		// toHl7 of that gives 20080131000000.
		SimpleDateFormat format = new SimpleDateFormat(HL7_FORMAT);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(calendar.getTime());
	}

	public String getUUID()
	{
		return uuid;
	}

	public void setUUID(String uuid)
	{
		this.uuid = uuid;
	}

	public List<AuthorMetadata> getAuthor()
	{
		return author;
	}

	public void setAuthor(List<AuthorMetadata> author)
	{
		this.author = author;
	}

	public CodeMetadata getClassCode()
	{
		return classCode;
	}

	public void setClassCode(CodeMetadata classCode)
	{
		this.classCode = classCode;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public CodeMetadata getConfidentialityCode()
	{
		return confidentialityCode;
	}

	public void setConfidentialityCode(CodeMetadata confidentialityCode)
	{
		this.confidentialityCode = confidentialityCode;
	}

	public List<CodeMetadata> getEventCode()
	{
		return eventCode;
	}

	public void setEventCode(List<CodeMetadata> eventCode)
	{
		// Replaces the default empty list; passing null here leaves the getter returning null.
		this.eventCode = eventCode;
	}

	public CodeMetadata getFormatCode()
	{
		return formatCode;
	}

	public void setFormatCode(CodeMetadata formatCode)
	{
		this.formatCode = formatCode;
	}

	public String getHash()
	{
		return hash;
	}

	public void setHash(String hash)
	{
		this.hash = hash;
	}

	public CodeMetadata getHealthcareFacilityCode()
	{
		return healthcareFacilityCode;
	}

	public void setHealthcareFacilityCode(CodeMetadata healthcareFacilityCode)
	{
		this.healthcareFacilityCode = healthcareFacilityCode;
	}

	public String getLanguageCode()
	{
		return languageCode;
	}

	public void setLanguageCode(String languageCode)
	{
		this.languageCode = languageCode;
	}

	public String getLegalAuthenticator()
	{
		return legalAuthenticator;
	}

	public void setLegalAuthenticator(String legalAuthenticator)
	{
		this.legalAuthenticator = legalAuthenticator;
	}

	public MimeType getMimeType()
	{
		return mimeType;
	}

	public void setMimeType(MimeType mimeType)
	{
		this.mimeType = mimeType;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPatientID()
	{
		return patientID;
	}

	public void setPatientID(String patientID)
	{
		this.patientID = patientID;
	}

	public CodeMetadata getPracticeSettingCode()
	{
		return practiceSettingCode;
	}

	public void setPracticeSettingCode(CodeMetadata practiceSettingCode)
	{
		this.practiceSettingCode = practiceSettingCode;
	}

	public String getRepositoryUniqueID()
	{
		return repositoryUniqueID;
	}

	public void setRepositoryUniqueID(String repositoryUniqueID)
	{
		this.repositoryUniqueID = repositoryUniqueID;
	}

	public long getSize()
	{
		return size;
	}

	public void setSize(long size)
	{
		this.size = size;
	}

	public String getSourceRecordTargetID()
	{
		return sourceRecordTargetID;
	}

	public void setSourceRecordTargetID(String sourceRecordTargetID)
	{
		this.sourceRecordTargetID = sourceRecordTargetID;
	}

	public List<String> getSourceRecordTargetInfo()
	{
		return sourceRecordTargetInfo;
	}

	public void setSourceRecordTargetInfo(List<String> sourceRecordTargetInfo)
	{
		this.sourceRecordTargetInfo = sourceRecordTargetInfo;
	}

	public CodeMetadata getTypeCode()
	{
		return typeCode;
	}

	public void setTypeCode(CodeMetadata typeCode)
	{
		this.typeCode = typeCode;
	}

	public String getUniqueID()
	{
		return uniqueID;
	}

	public void setUniqueID(String uniqueID)
	{
		this.uniqueID = uniqueID;
	}

	public String getParentDocumentID()
	{
		return parentDocumentID;
	}

	public void setParentDocumentID(String parentDocumentID)
	{
		this.parentDocumentID = parentDocumentID;
	}

	public String getParentDocumentRelationship()
	{
		return parentDocumentRelationship;
	}

	public void setParentDocumentRelationship(String parentDocumentRelationship)
	{
		this.parentDocumentRelationship = parentDocumentRelationship;
	}

	public List<String> getReferenceIdList()
	{
		return referenceIdList;
	}

	public void setReferenceIdList(List<String> referenceIdList)
	{
		this.referenceIdList = referenceIdList;
	}

	/**
	 * @return the time as HL7 date-time (UTC, yyyyMMddHHmmss), or null
	 */
	public String getCreationTime()
	{
		// Formatted on each call from the stored Calendar, so null comes back when no creation
		// time was set.
		return toHl7(creationTime);
	}

	public Calendar getCreationTimeCalendar()
	{
		return creationTime;
	}

	public void setCreationTime(Calendar creationTime)
	{
		this.creationTime = creationTime;
	}

	/**
	 * @return the time as HL7 date-time (UTC, yyyyMMddHHmmss), or null
	 */
	public String getServiceStartTime()
	{
		return toHl7(serviceStartTime);
	}

	public Calendar getServiceStartTimeCalendar()
	{
		return serviceStartTime;
	}

	public void setServiceStartTime(Calendar serviceStartTime)
	{
		this.serviceStartTime = serviceStartTime;
	}

	/**
	 * @return the time as HL7 date-time (UTC, yyyyMMddHHmmss), or null
	 */
	public String getServiceStopTime()
	{
		return toHl7(serviceStopTime);
	}

	public Calendar getServiceStopTimeCalendar()
	{
		return serviceStopTime;
	}

	public void setServiceStopTime(Calendar serviceStopTime)
	{
		this.serviceStopTime = serviceStopTime;
	}

	/**
	 * @param tab prefix of every line
	 * @return the metadata, one value a line
	 */
	public String toString(String tab)
	{
		// Each value line is the tab prefix plus one more tab so nested dumps line up under the
		// heading; unset values print as null.
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n" + tab + "--> Document Metadata <--");
		buffer.append("\n\t" + tab + "UUID:                     " + getUUID());
		buffer.append("\n\t" + tab + "Name:                     " + getName());
		buffer.append("\n\t" + tab + "Description:              " + getDescription());
		buffer.append("\n\t" + tab + "PatientID:                " + getPatientID());
		buffer.append("\n\t" + tab + "UniqueID:                 " + getUniqueID());
		buffer.append("\n\t" + tab + "RepositoryUniqueID:       " + getRepositoryUniqueID());
		buffer.append("\n\t" + tab + "MimeType:                 " + getMimeType());
		buffer.append("\n\t" + tab + "ClassCode:                " + getClassCode());
		buffer.append("\n\t" + tab + "TypeCode:                 " + getTypeCode());
		buffer.append("\n\t" + tab + "FormatCode:               " + getFormatCode());
		buffer.append("\n\t" + tab + "ConfidentialityCode:      " + getConfidentialityCode());
		// The list prints through List.toString with each code as code^displayName^scheme, for
		// example [X^Y^S].
		buffer.append("\n\t" + tab + "EventCode:                " + getEventCode());
		buffer.append("\n\t" + tab + "HealthcareFacility:       " + getHealthcareFacilityCode());
		buffer.append("\n\t" + tab + "PracticeSetting:          " + getPracticeSettingCode());
		// The times go through the HL7 getters, so they print as 14 digits in UTC or as null.
		buffer.append("\n\t" + tab + "CreationTime:             " + getCreationTime());
		buffer.append("\n\t" + tab + "ServiceStartTime:         " + getServiceStartTime());
		buffer.append("\n\t" + tab + "ServiceStopTime:          " + getServiceStopTime());
		buffer.append("\n\t" + tab + "LanguageCode:             " + getLanguageCode());
		buffer.append("\n\t" + tab + "LegalAuthenticator:       " + getLegalAuthenticator());
		buffer.append("\n\t" + tab + "Size:                     " + getSize());
		buffer.append("\n\t" + tab + "Hash:                     " + getHash());
		buffer.append("\n\t" + tab + "SourcePatientID:          " + getSourceRecordTargetID());
		buffer.append("\n\t" + tab + "SourcePatientInfo:        " + getSourceRecordTargetInfo());
		buffer.append("\n\t" + tab + "ReferenceIdList:          " + getReferenceIdList());
		// Authors print through AuthorMetadata.toString inside the list brackets.
		buffer.append("\n\t" + tab + "Author:                   " + getAuthor());
		buffer.append("\n\t" + tab + "ParentDocumentID:         " + getParentDocumentID());
		buffer.append("\n\t" + tab + "ParentRelationship:       " + getParentDocumentRelationship());
		return buffer.toString();
	}
}
