/*
 * Immutable coded value with a JSON form (through JSONString) and a caret-separated text form,
 * used when it is nested in other output.
 */
package com.lanbelor.xds.metadata;

import java.io.Serializable;

import org.json.JSONObject;
import org.json.JSONString;

/**
 * A coded value (code, coding scheme and display name) of XDS metadata.
 */
public class CodeMetadata implements Serializable, JSONString
{
	private static final long serialVersionUID = 1L;

	private final String code;
	private final String scheme;
	private final String displayName;

	public CodeMetadata(String code, String scheme, String displayName)
	{
		this.code = code;
		this.scheme = scheme;
		this.displayName = displayName;
	}

	@Override
	public String toJSONString()
	{
		// The scheme is written under codeSystem, and null parts are left out because org.json
		// drops keys put with null.
		return new JSONObject().put("code", code).put("codeSystem", scheme).put("displayName", displayName).toString();
	}

	@Override
	public String toString()
	{
		// The order is code, display name, scheme: code X, scheme S and name Y print as X^Y^S.
		return code + "^" + displayName + "^" + scheme;
	}
}
