/*
 * Wraps a mime type string; toString returns the bare value, which may be null.
 */
package com.lanbelor.xds.metadata;

import java.io.Serializable;

/**
 * Mime type of a document.
 */
public class MimeType implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String mimeType;

	/**
	 * Any string, including null, is accepted without checks.
	 */
	public MimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	@Override
	public String toString()
	{
		return mimeType;
	}
}
