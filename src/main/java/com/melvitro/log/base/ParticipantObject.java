package com.melvitro.log.base;

/**
 * An object an audited event is about (a query, a document, a study), with up to two typed details.
 */
public class ParticipantObject
{
	private final String id;
	private final String name;
	private final String query;
	private final String typeCode;
	private final String typeCodeRole;
	private String detailType = null;
	private byte[] detailValue = null;
	private String detailType2 = null;
	private byte[] detailValue2 = null;

	/**
	 * @param id the object's id, e.g. the stored query id
	 * @param name what the object is, e.g. "Retrieve Documents"
	 * @param query the serialized query, or null
	 * @param typeCode the object's type code, "2" (system object) if null
	 * @param typeCodeRole the object's role, "24" (query) or "3" (report) if null
	 */
	public ParticipantObject(String id, String name, String query, String typeCode, String typeCodeRole)
	{
		this.id = id;
		this.name = name;
		this.query = query;
		this.typeCode = typeCode != null ? typeCode : "2";
		this.typeCodeRole = typeCodeRole != null ? typeCodeRole : query != null ? "24" : "3";
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getQuery()
	{
		return query;
	}

	public String getTypeCode()
	{
		return typeCode;
	}

	public String getTypeCodeRole()
	{
		return typeCodeRole;
	}

	public String getDetailType()
	{
		return detailType;
	}

	public void setDetailType(String detailType)
	{
		this.detailType = detailType;
	}

	public byte[] getDetailValue()
	{
		return detailValue;
	}

	public void setDetailValue(byte[] detailValue)
	{
		this.detailValue = detailValue;
	}

	public String getDetailType2()
	{
		return detailType2;
	}

	public void setDetailType2(String detailType2)
	{
		this.detailType2 = detailType2;
	}

	public byte[] getDetailValue2()
	{
		return detailValue2;
	}

	public void setDetailValue2(byte[] detailValue2)
	{
		this.detailValue2 = detailValue2;
	}
}
