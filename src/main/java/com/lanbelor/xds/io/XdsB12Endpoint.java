package com.lanbelor.xds.io;

import com.lanbelor.soap.io.SoapEndpoint;

import javax.xml.soap.SOAPConstants;

import org.w3c.dom.Element;

/**
 * An XDS.b endpoint spoken to over SOAP 1.2.
 */
public class XdsB12Endpoint extends SoapEndpoint
{
	public XdsB12Endpoint(String url, Element[] securityTokens)
	{
		super(url, SOAPConstants.SOAP_1_2_PROTOCOL, securityTokens);
	}
}
