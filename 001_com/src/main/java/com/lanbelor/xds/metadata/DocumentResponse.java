package com.lanbelor.xds.metadata;

import java.io.InputStream;

/**
 * A retrieved document: its ids, mime type and content stream.
 */
public class DocumentResponse
{
	private final String repositoryUniqueID;
	private final String homeCommunityID;
	private final String documentUniqueID;
	private final String mimeType;
	private final InputStream documentStream;

	public DocumentResponse(String repositoryUniqueID, String homeCommunityID, String documentUniqueID, String mimeType, InputStream documentStream)
	{
		this.repositoryUniqueID = repositoryUniqueID;
		this.homeCommunityID = homeCommunityID;
		this.documentUniqueID = documentUniqueID;
		this.mimeType = mimeType;
		this.documentStream = documentStream;
	}

	public String getRepositoryUniqueID()
	{
		return repositoryUniqueID;
	}

	public String getHomeCommunityID()
	{
		return homeCommunityID;
	}

	public String getDocumentUniqueID()
	{
		return documentUniqueID;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public InputStream getDocumentStream()
	{
		return documentStream;
	}
}
