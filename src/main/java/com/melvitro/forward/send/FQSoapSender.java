/*
 * Posts a SAAJ message to a URL over HttpURLConnection and parses the reply as a SOAP 1.2 message,
 * with the reply's HTTP headers handed to the parser. The message's own MIME headers become the
 * request headers. Each call opens a new connection and logs the status, the reply size and the
 * elapsed time.
 */
package com.melvitro.forward.send;

import com.melvitro.archive.log.ArchiveLogMessage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

/**
 * POSTs a SOAP 1.2 message of a forward order and reads the reply; the timeout is in
 * milliseconds, none when null.
 */
public class FQSoapSender {

	private final String url;
	private final SOAPMessage msg;
	private final ArchiveLogMessage log;
	private final String timeout;

	public FQSoapSender(String url, SOAPMessage msg, ArchiveLogMessage log, String timeout) {
		this.url = url;
		this.msg = msg;
		this.log = log;
		this.timeout = timeout;
	}

	/**
	 * @return the reply, or null when the service answers without a body
	 */
	public SOAPMessage rq(String label) throws Exception {
		long start = System.currentTimeMillis();
		// Saving updates the message's MIME headers, such as its content type, before they are
		// copied to the request below.
		if (msg.saveRequired())
			msg.saveChanges();
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		if (timeout != null) {
			// One string sets both timeouts. A value that is not an integer throws before anything
			// is sent, and 0 means wait without limit.
			con.setConnectTimeout(Integer.parseInt(timeout.trim()));
			con.setReadTimeout(Integer.parseInt(timeout.trim()));
		}
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		for (Iterator it = msg.getMimeHeaders().getAllHeaders(); it.hasNext();) {
			MimeHeader h = (MimeHeader) it.next();
			con.setRequestProperty(h.getName(), h.getValue());
		}
		try (OutputStream out = con.getOutputStream()) {
			msg.writeTo(out);
		}
		int code = con.getResponseCode();
		// From status 400 on, the body comes from the error stream, which may be null; that case
		// becomes an empty body.
		InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
		byte[] body = in == null ? new byte[0] : in.readAllBytes();
		log.addInfo("FQSoapSender " + label + " -> " + url + " HTTP " + code + ", " + body.length + " bytes in "
				+ (System.currentTimeMillis() - start) + ".ms");
		// Example: a 204 with no body returns null and a 500 with no body throws, while a 500
		// carrying a fault body is parsed and returned.
		if (body.length == 0) {
			if (code >= 300)
				throw new Exception("HTTP " + code + " " + con.getResponseMessage() + " from " + url);
			return null;
		}
		MimeHeaders headers = new MimeHeaders();
		// The null key holds the status line and is skipped.
		for (Map.Entry<String, List<String>> e : con.getHeaderFields().entrySet())
			if (e.getKey() != null)
				for (String v : e.getValue())
					headers.addHeader(e.getKey(), v);
		SOAPMessage rsp = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage(headers, new ByteArrayInputStream(body));
		// Touching the body forces parsing, so a malformed reply throws here rather than in the
		// caller.
		rsp.getSOAPBody();
		return rsp;
	}
}
