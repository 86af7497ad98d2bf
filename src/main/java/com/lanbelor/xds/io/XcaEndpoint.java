package com.lanbelor.xds.io;

import com.lanbelor.soap.io.SoapEndpoint;

import javax.xml.soap.SOAPConstants;

import org.w3c.dom.Element;

/**
 * A cross-community (XCA) gateway, spoken to over SOAP 1.2; its URL is used as is, with no repository lookup.
 */
public class XcaEndpoint extends SoapEndpoint
{
	public XcaEndpoint(String url, Element[] securityTokens)
	{
		super(url, SOAPConstants.SOAP_1_2_PROTOCOL, securityTokens);
	}
}
