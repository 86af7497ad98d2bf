/*
 * Builds a DSUB unsubscribe SOAP message from an XML body file, adds a SubscriptionId header
 * element and sends it to a gateway, logging the exchange to standard output. main only calls
 * unsubscribe.
 */
package com.lanbelor.xds.query.junit;

import com.lanbelor.junit.TestTools;
import com.lanbelor.soap.SoapClient;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.xml.reader.XmlReader;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;

/**
 * Only for check of the DSUB support
 * 
 *
 */
public class DSUBTest extends TestTools
{

	/**
	 * Main function
	 * @param args not used
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception
	{
		
		// Runs only the unsubscribe request; args are ignored.
		unsubscribe();

	}


	/**
	 * UnSubscribe soap message
	 * @throws Exception 
	 */
	private static void unsubscribe() throws Exception
	{
		
		// The same id is appended to the endpoint URL, passed to SoapParameter and written into
		// the header, so changing it here changes all three.
		String id = "98a4d238-4081-49b7-9330-f1af793e7088";
		
		
    	// read soap body
	    Document d = new XmlReader().read(getInputStream("testData/dsub/unsubscribe.xml"));
	    
		// add action dynamically
		String action = "http://docs.oasis-open.org/wsn/bw-2/SubscriptionManager/UnsubscribeRequest";

		SoapEndpoint endpoint = new SoapEndpoint("http://gateway.example:8081/XCA/initiating?home=urn:oid:1.3.6.1.4.1.21367.13.3065&home=urn:oid:1.3.6.1.4.1.21367.13.3065$"+id, "SOAP 1.2 Protocol");
		
		// set soap parameter
		SoapParameter soap_parameter = new SoapParameter(endpoint, action, null, id, null, null);
		
		
		// create soap message
		SOAPMessage message = new SoapMessageCreator().createSoap(soap_parameter, d);
		
		// add subscription id
		SOAPHeader header = message.getSOAPHeader();
		
		// The dsub prefix must be declared on the header before the prefixed SubscriptionId child
		// can be added.
		header.addNamespaceDeclaration("dsub", "urn:ihe:iti:dsub:2009");
		
		SOAPElement SubscriptionId = header.addChildElement("SubscriptionId", "dsub");
		SubscriptionId.addTextNode(id);
		// Flags the element as a WS-Addressing reference parameter.
		SubscriptionId.setAttributeNS("http://www.w3.org/2005/08/addressing", "IsReferenceParameter", "true");

		// Applies the header edits to the message before it is sent.
		message.saveChanges();
		
		
		 
	    // send soap message
	    SoapClient client = new SoapClient();
	   
	    client.setLogOutputStream(System.out);
	    // Sends to the same URL the endpoint was built with, including the id suffix.
	    client.request(message, "http://gateway.example:8081/XCA/initiating?home=urn:oid:1.3.6.1.4.1.21367.13.3065&home=urn:oid:1.3.6.1.4.1.21367.13.3065$"+id);
	}
	
}
