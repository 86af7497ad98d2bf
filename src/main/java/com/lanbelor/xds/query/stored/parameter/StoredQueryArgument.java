package com.lanbelor.xds.query.stored.parameter;

/**
 * One parameter of a stored query, sent as an ebRIM Slot with one Value. A list of strings is
 * sent in the ITI-18 form ('a','b'); single quotes in a value are doubled.
 */
public class StoredQueryArgument
{
	private final String name;
	private final String value;

	/**
	 * @param name parameter name, e.g. $XDSDocumentEntryStatus
	 * @param values the strings of the list
	 */
	public StoredQueryArgument(String name, String[] values)
	{
		this(name, list(values));
	}

	/**
	 * @param value the value as sent, already quoted where it has to be
	 */
	protected StoredQueryArgument(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	protected static String quote(String value)
	{
		return "'" + value.replace("'", "''") + "'";
	}

	protected static String list(String[] values)
	{
		StringBuilder list = new StringBuilder("(");
		for (int i = 0; i < values.length; i++)
			list.append(i == 0 ? "" : ",").append(quote(values[i]));
		return list.append(")").toString();
	}
}
