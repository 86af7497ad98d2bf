/*
 * Turns a code filter into a list argument that pairs each code with the scheme at the same index,
 * so codes {"A"} and schemes {"S"} become ('A^^S').
 */
package com.lanbelor.xds.query.stored.parameter;

/**
 * Code parameter, sent as the list ('code^^scheme',...).
 */
public class Classification extends StoredQueryArgument
{
	public Classification(String name, CodeQueryParameter codes)
	{
		super(name, values(codes));
	}

	private static String[] values(CodeQueryParameter codes)
	{
		String[] values = new String[codes.getCodeSchema().length];
		for (int i = 0; i < values.length; i++)
			values[i] = codes.getCodes()[i] + "^^" + codes.getCodeSchema()[i];
		return values;
	}
}
