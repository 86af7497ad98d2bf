/*
 * Holds one coded entry: a coding scheme designator, an optional scheme version, a code value and
 * a code meaning. It is filled either from the code attributes of a dcm4che dataset or from four
 * strings, as DicomCodeDefinitionReader does, and KeyObjectInformation holds one as its document
 * title.
 */
package com.lanbelor.xds.dicom.kos.dataobject;

import org.dcm4che.data.Dataset;
import org.dcm4che.dict.Tags;

public class DicomCodeDefinition
{
	private String code_schema;
	private String code_version;
	private String code_value;
	private String code_meaning;
	
	/**
	 * Reads the four code attributes from the top level of the given dataset.
	 */
	public DicomCodeDefinition(Dataset ds)
	{
		//  extract attributes
		setCodeSchema(ds.getString(Tags.CodingSchemeDesignator));
		setCodeVersion(ds.getString(Tags.CodingSchemeVersion));
		setCodeValue(ds.getString(Tags.CodeValue));
		setCodeMeaning(ds.getString(Tags.CodeMeaning));
	}
	
	public DicomCodeDefinition(String	schema,
							   String	version,
							   String	value, 
							   String	meaning)
	{
		setCodeSchema(schema);
		setCodeVersion(version);
		setCodeValue(value);
		setCodeMeaning(meaning);
	}
	
	public void setCodeSchema(String code_schema)
	{
		this.code_schema = code_schema;
	}
	
	
	public String getCodeSchema()
	{
		return code_schema;
	}
	
	
	public void setCodeVersion(String code_version)
	{
		this.code_version = code_version;
	}
	
	
	public String getCodeVersion()
	{
		return code_version;
	}
	
	
	public void setCodeValue(String code_value)
	{
		this.code_value = code_value;
	}
	
	public String getCodeValue()
	{
		return code_value;
	}
	
	public void setCodeMeaning(String code_meaning)
	{
		this.code_meaning = code_meaning;
	}
	
	public String getCodeMeaning()
	{
		return code_meaning;
	}
	
	/**
	 * Returns only the meaning, so string conversion shows the readable text alone; it is null
	 * when no meaning was set.
	 */
	public String toString()
	{
		return getCodeMeaning();
	}
	
}
