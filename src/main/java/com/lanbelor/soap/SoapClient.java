/*
 * Builds SOAP messages through SoapMessageCreator and posts them with HttpURLConnection, turning
 * the HTTP reply back into a SOAPMessage. request saves pending changes and copies the message's
 * MIME headers onto the connection. For a SOAP 1.2 content type with no action parameter, it adds
 * the WS-Addressing Action. It then writes the body and parses the reply from the input stream, or
 * from the error stream for status 400 and above, so a fault sent with an error status is returned
 * as a message. Each call records its elapsed time and, when a log stream is set, logs both
 * request and reply.
 */
package com.lanbelor.soap;

import com.lanbelor.soap.exception.SoapFaultException;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.soap.parameter.SoapParameter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Sends SOAP messages by HTTP(S) POST and reads the reply; a SOAP fault comes back as the reply.
 * Request and reply are written to the log stream, if one is set.
 */
public class SoapClient
{
	private final String clientName;
	/**
	 * null means nothing is logged; it is set through setLogOutputStream.
	 */
	private PrintStream log = null;
	private long duration = 0;

	public SoapClient()
	{
		this("SoapClient");
	}

	public SoapClient(String clientName)
	{
		this.clientName = clientName;
	}

	public void setLogOutputStream(OutputStream out)
	{
		// Auto-flush makes each println reach the stream at once, so the transcript holds
		// everything written up to a failure.
		this.log = out == null ? null : new PrintStream(out, true);
	}

	/**
	 * @return the time in milliseconds the last request took
	 */
	public long getDuration()
	{
		return duration;
	}

	public SOAPMessage createSoap(SoapParameter parameter, Document body) throws SOAPException
	{
		return new SoapMessageCreator().createSoap(parameter, body);
	}

	public SOAPMessage createSoapAttachment(SoapParameter parameter, Document body, SoapAttachment[] attachments)
			throws SOAPException
	{
		return new SoapMessageCreator().createSoapAttachment(parameter, body, attachments);
	}

	/**
	 * @throws SOAPException when the message cannot be sent or the reply is no SOAP message
	 * @throws SoapFaultException when the server answers an HTTP error without a SOAP envelope
	 */
	public SOAPMessage request(SOAPMessage message, String url)
			throws SOAPException, MalformedURLException, SSLException, SoapFaultException
	{
		long start = System.currentTimeMillis();
		try {
			// saveChanges brings the MIME headers, such as Content-Type, in line with the content,
			// and the loop below copies those headers to the connection.
			if (message.saveRequired()) {
				message.saveChanges();
			}
			log("request to " + url, message);
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			for (Iterator<MimeHeader> i = message.getMimeHeaders().getAllHeaders(); i.hasNext();) {
				MimeHeader header = i.next();
				connection.setRequestProperty(header.getName(), header.getValue());
			}
			String type = connection.getRequestProperty("Content-Type");
			NodeList action = message.getSOAPHeader() == null ? null
					: message.getSOAPHeader().getElementsByTagNameNS(SoapMessageCreator.WSA, "Action");
			// SOAP 1.2 carries the action as a Content-Type parameter; it is appended, quoted and
			// trimmed, only when the type has none and the header holds a WS-Addressing Action
			// element.
			if (type != null && type.startsWith(SOAPConstants.SOAP_1_2_CONTENT_TYPE) && !type.contains("action=")
					&& action != null && action.getLength() > 0) {
				connection.setRequestProperty("Content-Type", type + "; action=\"" + action.item(0).getTextContent().trim() + "\"");
			}
			try (OutputStream out = connection.getOutputStream()) {
				message.writeTo(out);
			}
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			String replyType = connection.getContentType();
			// A reply with no body, or one that is neither XML nor multipart, is treated as a
			// plain HTTP error and is not parsed.
			if (in == null || replyType == null || !(replyType.contains("xml") || replyType.startsWith("multipart/"))) {
				throw new SoapFaultException("HTTP " + status + " " + connection.getResponseMessage() + " from " + url);
			}
			MimeHeaders headers = new MimeHeaders();
			for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
				// HttpURLConnection reports the status line under a null key, which is skipped so
				// only real headers reach the SOAP message.
				if (e.getKey() != null) {
					for (String value : e.getValue()) {
						headers.addHeader(e.getKey(), value);
					}
				}
			}
			byte[] reply;
			// Reading the whole reply into memory lets the connection's stream be closed before
			// parsing starts.
			try (InputStream input = in) {
				reply = input.readAllBytes();
			}
			SOAPMessage response = MessageFactory.newInstance(SOAPConstants.DYNAMIC_SOAP_PROTOCOL)
					.createMessage(headers, new ByteArrayInputStream(reply));
			// Asking for the envelope makes a reply that is not SOAP fail with SOAPException here
			// inside request, not later in the caller.
			response.getSOAPPart().getEnvelope();
			log("reply from " + url + " (HTTP " + status + ")", response);
			return response;
		}
		catch (SSLException | MalformedURLException e) {
			// SSL and URL errors are IOExceptions too, so this branch rethrows them unchanged
			// before the next one wraps every other I/O error in a SOAPException.
			throw e;
		}
		catch (IOException e) {
			throw new SOAPException("Cannot send to " + url + ": " + e, e);
		}
		finally {
			// Set in finally, so getDuration also reports the time taken by a failed request.
			duration = System.currentTimeMillis() - start;
		}
	}

	/**
	 * An IOException from writing the log is raised inside request's try block and is therefore
	 * wrapped like a send failure.
	 */
	private void log(String what, SOAPMessage message) throws SOAPException, IOException
	{
		if (log != null) {
			log.println("---- " + clientName + " " + what);
			message.writeTo(log);
			log.println();
		}
	}
}
