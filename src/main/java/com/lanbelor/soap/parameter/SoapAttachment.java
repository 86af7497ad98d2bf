/*
 * Holds what SoapMessageCreator needs for one attachment part: the data, a name for the
 * Content-Disposition header and a Content-ID that gets angle brackets added.
 */
package com.lanbelor.soap.parameter;

import javax.activation.DataHandler;

/**
 * A MIME part sent with a SOAP message.
 */
public class SoapAttachment
{
	private final DataHandler dataHandler;
	private final String name;
	private final String contentId;

	public SoapAttachment(DataHandler dataHandler, String name, String contentId)
	{
		this.dataHandler = dataHandler;
		this.name = name;
		this.contentId = contentId;
	}

	public DataHandler getDataHandler()
	{
		return dataHandler;
	}

	public String getName()
	{
		return name;
	}

	public String getContentId()
	{
		return contentId;
	}
}
