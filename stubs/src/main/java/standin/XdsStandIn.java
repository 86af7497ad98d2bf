/*
 * Stand-in for the XDS actors the consumer talks to: an HTTP server on 127.0.0.1 (ports of the
 * xds.standin.ports setting, default 8080,8081,9080) that answers SOAP 1.1 and 1.2 requests. A path
 * holding "registry" is a registry: stored queries (ITI-18, ITI-51, ITI-63) are answered from the
 * ebRIM content of XdsRegistryContent. A path holding "repository" is a repository, which answers a
 * stored query with a Failure. It runs until the process ends.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XdsStandIn
{
	static final String WSA = "http://www.w3.org/2005/08/addressing";

	private static XdsRegistryContent content;

	/**
	 * Starts the server on every port of the xds.standin.ports setting, once per JVM.
	 */
	public static synchronized void start() throws Exception
	{
		if (content != null) {
			return;
		}
		XdsRegistryContent loaded = new XdsRegistryContent(XdsStandIn.class.getResourceAsStream("xds-registry.xml"));
		for (String port : System.getProperty("xds.standin.ports", "8080,8081,9080").split(",")) {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(port.trim())), 0);
			server.createContext("/", XdsStandIn::handle);
			server.start();
		}
		content = loaded;
	}

	private static void handle(HttpExchange exchange)
	{
		try {
			MimeHeaders headers = new MimeHeaders();
			for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
				for (String value : e.getValue()) {
					headers.addHeader(e.getKey(), value);
				}
			}
			SOAPMessage request = MessageFactory.newInstance(SOAPConstants.DYNAMIC_SOAP_PROTOCOL)
					.createMessage(headers, new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
			String protocol = request.getSOAPPart().getEnvelope().getNamespaceURI().equals(SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE)
					? SOAPConstants.SOAP_1_2_PROTOCOL : SOAPConstants.SOAP_1_1_PROTOCOL;
			SOAPMessage reply = MessageFactory.newInstance(protocol).createMessage();
			Element body = firstElement(request.getSOAPBody());
			String path = exchange.getRequestURI().getPath();
			Element answer;
			String action;
			if (body != null && path.contains("repository") && "ProvideAndRegisterDocumentSetRequest".equals(body.getLocalName())) {
				answer = XdsRepositoryIti41.provideAndRegister(reply.getSOAPPart(), body, content);
				action = "urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-bResponse";
			}
			else if (body == null || !"AdhocQueryRequest".equals(body.getLocalName())) {
				reply.getSOAPBody().addFault(protocol.equals(SOAPConstants.SOAP_1_2_PROTOCOL) ? SOAPConstants.SOAP_SENDER_FAULT
						: new QName(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, "Client"), "Not served at " + path + ": "
						+ (body == null ? "empty body" : body.getLocalName()));
				send(exchange, 500, reply, WSA + "/fault", request);
				return;
			}
			else if (path.contains("repository")) {
				answer = XdsRegistryContent.failure(reply.getSOAPPart(), "XDSRepositoryError", "A repository answers no stored query");
				action = "urn:ihe:iti:2007:RegistryStoredQueryResponse";
			}
			else if (path.contains("registry")) {
				answer = content.query(reply.getSOAPPart(), body);
				action = action(request).replace("RegistryStoredQuery", "RegistryStoredQueryResponse")
						.replace("MultiPatientStoredQuery", "MultiPatientStoredQueryResponse")
						.replace("CrossGatewayFetch", "CrossGatewayFetchResponse");
			}
			else {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			reply.getSOAPBody().appendChild(answer);
			send(exchange, 200, reply, action, request);
		}
		catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			}
			catch (Exception ignored) {
				// the connection is gone
			}
		}
		finally {
			exchange.close();
		}
	}

	private static String action(SOAPMessage request) throws Exception
	{
		NodeList action = request.getSOAPHeader() == null ? null : request.getSOAPHeader().getElementsByTagNameNS(WSA, "Action");
		return action == null || action.getLength() == 0 ? "" : action.item(0).getTextContent().trim();
	}

	private static void send(HttpExchange exchange, int status, SOAPMessage reply, String action, SOAPMessage request)
			throws Exception
	{
		SOAPHeaderElement a = reply.getSOAPHeader().addHeaderElement(new QName(WSA, "Action", "wsa"));
		a.setMustUnderstand(true);
		a.addTextNode(action);
		NodeList id = request.getSOAPHeader() == null ? null : request.getSOAPHeader().getElementsByTagNameNS(WSA, "MessageID");
		if (id != null && id.getLength() > 0) {
			reply.getSOAPHeader().addChildElement("RelatesTo", "wsa", WSA).addTextNode(id.item(0).getTextContent().trim());
		}
		reply.saveChanges();
		for (Iterator<?> i = reply.getMimeHeaders().getAllHeaders(); i.hasNext();) {
			MimeHeader h = (MimeHeader) i.next();
			exchange.getResponseHeaders().add(h.getName(), h.getValue());
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		reply.writeTo(bytes);
		exchange.sendResponseHeaders(status, bytes.size());
		try (OutputStream out = exchange.getResponseBody()) {
			bytes.writeTo(out);
		}
	}

	static Element firstElement(org.w3c.dom.Node parent)
	{
		for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	public static void main(String[] args) throws Exception
	{
		start();
		System.out.println("XDS stand-in listening on 127.0.0.1 ports " + System.getProperty("xds.standin.ports", "8080,8081,9080"));
		Thread.currentThread().join();
	}
}
