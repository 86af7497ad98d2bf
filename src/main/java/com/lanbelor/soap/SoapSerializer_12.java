/*
 * Rebuilds a SOAP 1.2 message from stored bytes by supplying the Content-Type they lack:
 * multipart/related with the boundary read from the data, or a plain SOAP 1.2 type.
 */
package com.lanbelor.soap;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

/**
 * Reads a stored SOAP 1.2 message: a plain envelope, or a MIME multipart message whose first line
 * is its boundary.
 */
public class SoapSerializer_12 {

	public SOAPMessage deserialize(byte[] data) throws Exception {
		MimeHeaders headers = new MimeHeaders();
		// Only the first 1000 bytes are inspected, decoded as ISO-8859-1 so every byte maps to one
		// char; trim skips leading blank lines.
		String start = new String(data, 0, Math.min(data.length, 1000), StandardCharsets.ISO_8859_1).trim();
		if (start.startsWith("--")) {
			// E.g. "--abc\r\nContent-Type..." gives boundary abc, since trim removes the \r; with
			// no newline the rest of the text is used.
			String boundary = start.substring(2, start.indexOf('\n') < 0 ? start.length() : start.indexOf('\n')).trim();
			headers.addHeader("Content-Type", "multipart/related; type=\"application/soap+xml\"; boundary=\"" + boundary + "\"");
		} else {
			headers.addHeader("Content-Type", "application/soap+xml; charset=utf-8");
		}
		SOAPMessage msg = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage(headers, new ByteArrayInputStream(data));
		msg.getSOAPPart().getEnvelope();
		return msg;
	}
}
