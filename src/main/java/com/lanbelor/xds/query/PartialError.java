/*
 * Immutable record of one registry error's code context, error code and location, filled by
 * ResultParser from RegistryError attributes, where an absent attribute arrives as an empty
 * string.
 */
package com.lanbelor.xds.query;

/**
 * One RegistryError of a registry response.
 */
public class PartialError
{
	private final String codeContext;
	private final String errorCode;
	private final String location;

	public PartialError(String codeContext, String errorCode, String location)
	{
		this.codeContext = codeContext;
		this.errorCode = errorCode;
		this.location = location;
	}

	public String getCodeContext()
	{
		return codeContext;
	}

	public String getErrorCode()
	{
		return errorCode;
	}

	public String getLocation()
	{
		return location;
	}
}
