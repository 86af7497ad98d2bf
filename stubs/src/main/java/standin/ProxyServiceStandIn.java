/*
 * Stand-in for the SOAP proxy processing service and for a SOAP 1.2 service that forwarded requests
 * reach: an HTTP server on 127.0.0.1. It answers processFQEntryRQ with a processFQEntryRSP whose status
 * is SUCCESS when the attached message to process is a SOAP 1.2 envelope, ERROR otherwise; any other
 * request gets
 * "<name>Response" in the namespace of its first body element. It keeps every request it got and prints
 * one line for each: path, first body element with its attributes, WS-Addressing To, attachment size.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ProxyServiceStandIn
{
	public static final String NS = "com:spirit:proxy:FQService";

	/** What one request held: its first body element, its WS-Addressing To, its first attachment. */
	public static class Received
	{
		public String path;
		public Element body;
		public String to;
		public byte[] attachment;
	}

	public final List<Received> received = Collections.synchronizedList(new ArrayList<>());
	private final HttpServer server;

	public ProxyServiceStandIn(int port) throws Exception
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> {
			byte[] out;
			int code = 200;
			try {
				MimeHeaders headers = new MimeHeaders();
				for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
					for (String v : h.getValue())
						headers.addHeader(h.getKey(), v);
				MessageFactory mf = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL);
				SOAPMessage rq = mf.createMessage(headers, new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
				Received r = new Received();
				r.path = ex.getRequestURI().getPath();
				for (Node n = rq.getSOAPBody().getFirstChild(); n != null && r.body == null; n = n.getNextSibling())
					if (n instanceof Element)
						r.body = (Element) n;
				if (rq.getSOAPHeader() != null && rq.getSOAPHeader().getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "To").getLength() > 0)
					r.to = rq.getSOAPHeader().getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "To").item(0).getTextContent();
				Iterator<?> it = rq.getAttachments();
				if (it.hasNext())
					r.attachment = ((AttachmentPart) it.next()).getRawContentBytes();
				received.add(r);
				System.out.println(line(r));
				SOAPMessage rsp = mf.createMessage();
				if (r.body != null && NS.equals(r.body.getNamespaceURI()) && "processFQEntryRQ".equals(r.body.getLocalName())) {
					SOAPElement e = rsp.getSOAPBody().addChildElement("processFQEntryRSP", "p", NS);
					e.setAttribute("status", isEnvelope(mf, r.attachment) ? "SUCCESS" : "ERROR");
				} else if (r.body != null) {
					rsp.getSOAPBody().addChildElement(r.body.getLocalName() + "Response", "p",
							r.body.getNamespaceURI() == null ? "" : r.body.getNamespaceURI());
				}
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				rsp.writeTo(bo);
				out = bo.toByteArray();
				ex.getResponseHeaders().add("Content-Type", "application/soap+xml; charset=utf-8");
			} catch (Exception e) {
				code = 400;
				out = e.toString().getBytes();
			}
			ex.sendResponseHeaders(code, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
	}

	private static boolean isEnvelope(MessageFactory mf, byte[] data)
	{
		try {
			MimeHeaders headers = new MimeHeaders();
			headers.addHeader("Content-Type", "application/soap+xml");
			mf.createMessage(headers, new ByteArrayInputStream(data)).getSOAPBody();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static String line(Received r)
	{
		StringBuilder line = new StringBuilder(r.path);
		if (r.body != null) {
			line.append(' ').append(r.body.getLocalName());
			for (int i = 0; i < r.body.getAttributes().getLength(); i++)
				line.append(' ').append(r.body.getAttributes().item(i).getNodeName()).append("=\"")
						.append(r.body.getAttributes().item(i).getNodeValue()).append('"');
		}
		if (r.to != null)
			line.append(" To ").append(r.to);
		if (r.attachment != null)
			line.append(" attachment ").append(r.attachment.length).append(" bytes");
		return line.toString();
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws Exception
	{
		new ProxyServiceStandIn(Integer.parseInt(args[0]));
		System.out.println("SOAP proxy service stand-in on 127.0.0.1:" + args[0]);
	}
}
