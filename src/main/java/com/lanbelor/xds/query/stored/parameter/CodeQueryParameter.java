package com.lanbelor.xds.query.stored.parameter;

/**
 * Code filter: codes with their coding schemes, pairwise by index.
 */
public class CodeQueryParameter
{
	private final String[] codes;
	private final String[] codeSchema;

	public CodeQueryParameter(String[] codes, String[] codeSchema)
	{
		this.codes = codes;
		this.codeSchema = codeSchema;
	}

	public String[] getCodes()
	{
		return codes;
	}

	public String[] getCodeSchema()
	{
		return codeSchema;
	}
}
