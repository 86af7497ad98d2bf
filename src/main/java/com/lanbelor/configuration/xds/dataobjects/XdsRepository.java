package com.lanbelor.configuration.xds.dataobjects;

/**
 * The configuration of an XDS repository device: the URLs of its Retrieve Document Set and
 * Retrieve Imaging Document Set services, plain and SSL.
 */
public class XdsRepository
{
	private final String[] urls;

	/**
	 * @param urls Retrieve Document Set URL, its SSL URL, Retrieve Imaging Document Set URL, its SSL URL
	 */
	public XdsRepository(String... urls)
	{
		this.urls = urls;
	}

	public String getRetrieveDocumentSetUrl()
	{
		return urls[0];
	}

	public String getRetrieveDocumentSetSSLUrl()
	{
		return urls[1];
	}

	public String getRetrieveImagimgDocumentSetUrl()
	{
		return urls[2];
	}

	public String getRetrieveImagimgDocumentSetSSLUrl()
	{
		return urls[3];
	}
}
