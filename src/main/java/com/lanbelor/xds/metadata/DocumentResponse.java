package com.lanbelor.xds.metadata;

import java.io.InputStream;

/**
 * A retrieved document: its content stream. The ids and the mime type given with it are not kept,
 * as no caller reads them.
 */
public class DocumentResponse
{
	private final InputStream documentStream;

	public DocumentResponse(String repositoryUniqueID, String homeCommunityID, String documentUniqueID, String mimeType, InputStream documentStream)
	{
		this.documentStream = documentStream;
	}

	public InputStream getDocumentStream()
	{
		return documentStream;
	}
}
