package com.lanbelor.soap.io;

import org.w3c.dom.Element;

/**
 * Target of a SOAP request: the URL, the SOAP protocol (SOAPConstants.SOAP_1_1_PROTOCOL or
 * SOAP_1_2_PROTOCOL) and the security tokens (e.g. a SAML assertion) sent in the WS-Security header.
 */
public class SoapEndpoint
{
	private String endpoint;
	private final String soapProtocol;
	private final Element[] securityTokens;

	public SoapEndpoint(String url, String soapProtocol)
	{
		this(url, soapProtocol, null);
	}

	public SoapEndpoint(String url, String soapProtocol, Element[] securityTokens)
	{
		this.endpoint = url;
		this.soapProtocol = soapProtocol;
		this.securityTokens = securityTokens;
	}

	public String getEndpoint()
	{
		return endpoint;
	}

	public void setEndpoint(String url)
	{
		this.endpoint = url;
	}

	public String getSoapProtocol()
	{
		return soapProtocol;
	}

	public Element[] getSecurityTokens()
	{
		return securityTokens;
	}
}
