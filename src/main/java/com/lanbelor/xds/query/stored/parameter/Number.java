package com.lanbelor.xds.query.stored.parameter;

/**
 * Numeric parameter, sent unquoted (e.g. $MetadataLevel).
 */
public class Number extends StoredQueryArgument
{
	public Number(String name, String value)
	{
		super(name, value);
	}
}
