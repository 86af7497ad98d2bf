package com.lanbelor.xds.io;

import com.lanbelor.soap.io.SoapEndpoint;

import javax.xml.soap.SOAPConstants;

import org.w3c.dom.Element;

/**
 * An XDS.b endpoint spoken to over SOAP 1.1.
 */
public class XdsB11Endpoint extends SoapEndpoint
{
	public XdsB11Endpoint(String url, Element[] securityTokens)
	{
		super(url, SOAPConstants.SOAP_1_1_PROTOCOL, securityTokens);
	}
}
