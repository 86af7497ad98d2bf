/*
 * Stand-in for the XDS actors the consumer talks to: an HTTP server on 127.0.0.1 (ports 8080, 8081
 * and 9080) and an HTTPS server that asks for the client's certificate (port 9443; key and trusted
 * client certificate in xds-standin.p12), both answering SOAP 1.1 and 1.2 requests. A path holding "registry" is a
 * registry: stored queries (ITI-18, ITI-51, ITI-63, ITI-38) are answered from the ebRIM content of
 * XdsRegistryContent. A path holding "services/xca" is an XCA responding gateway, answering stored
 * queries and retrieves at each of its endpoints. Any other path holding "repository" is a
 * repository: it answers a stored query with a Failure and Retrieve Document Set (ITI-43) from the
 * document files in documents/, named by document unique id. A path holding "XDSI" is an imaging
 * document source answering RAD-69 from the same files. A path holding "initiating" is an XCA
 * initiating gateway: it passes a stored query on to each responding community of the
 * xds.standin.communities setting (home=URL,...) and joins the answers, with a RegistryError for
 * each community it cannot reach; it answers retrieves (ITI-39) like a repository and a DSUB
 * Unsubscribe by removing the subscription from the content. It runs until the process ends.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.namespace.QName;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XdsStandIn
{
	static final String WSA = "http://www.w3.org/2005/08/addressing";
	static final String XDSB = "urn:ihe:iti:xds-b:2007";
	static final String COMMUNITIES = "urn:oid:1.3.6.1.4.1.21367.13.3065=http://127.0.0.1:9080/XDS/registry,"
			+ "urn:oid:1.3.6.1.4.1.21367.13.3070=http://127.0.0.1:1111/XDS/registry";

	private static XdsRegistryContent content;

	/**
	 * Starts the servers, once per JVM.
	 */
	public static synchronized void start() throws Exception
	{
		if (content != null) {
			return;
		}
		XdsRegistryContent loaded = new XdsRegistryContent(XdsStandIn.class.getResourceAsStream("xds-registry.xml"));
		for (int port : new int[] {8080, 8081, 9080}) {
			serve(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
		}
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 9443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext())
		{
			@Override
			public void configure(HttpsParameters parameters)
			{
				SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
				ssl.setNeedClientAuth(true);
				parameters.setSSLParameters(ssl);
			}
		});
		serve(https);
		content = loaded;
	}

	private static void serve(HttpServer server)
	{
		server.createContext("/", XdsStandIn::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	private static SSLContext sslContext() throws Exception
	{
		char[] password = "standin".toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(XdsStandIn.class.getResourceAsStream("xds-standin.p12"), password);
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		return context;
	}

	private static void handle(HttpExchange exchange)
	{
		try {
			byte[] raw = exchange.getRequestBody().readAllBytes();
			MimeHeaders headers = new MimeHeaders();
			for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
				for (String value : e.getValue()) {
					headers.addHeader(e.getKey(), value);
				}
			}
			SOAPMessage request = MessageFactory.newInstance(SOAPConstants.DYNAMIC_SOAP_PROTOCOL)
					.createMessage(headers, new ByteArrayInputStream(raw));
			String protocol = request.getSOAPPart().getEnvelope().getNamespaceURI().equals(SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE)
					? SOAPConstants.SOAP_1_2_PROTOCOL : SOAPConstants.SOAP_1_1_PROTOCOL;
			SOAPMessage reply = MessageFactory.newInstance(protocol).createMessage();
			Element body = firstElement(request.getSOAPBody());
			String name = body == null ? "empty body" : body.getLocalName();
			String path = exchange.getRequestURI().getPath();
			Element answer = null;
			boolean responding = path.contains("services/xca");
			if ("AdhocQueryRequest".equals(name) && path.contains("initiating")) {
				answer = gateway(reply.getSOAPPart(), raw, exchange.getRequestHeaders().getFirst("Content-Type"));
			}
			else if ("AdhocQueryRequest".equals(name) && (responding || path.contains("registry") && !path.contains("repository"))) {
				answer = content.query(reply.getSOAPPart(), body);
			}
			else if ("AdhocQueryRequest".equals(name) && path.contains("repository")) {
				answer = XdsRegistryContent.failure(reply.getSOAPPart(), "XDSRepositoryError", "A repository answers no stored query");
			}
			else if ("RetrieveDocumentSetRequest".equals(name) && (responding || path.contains("repository") || path.contains("initiating"))
					|| "RetrieveImagingDocumentSetRequest".equals(name) && path.contains("XDSI")) {
				answer = retrieve(reply, body);
			}
			else if ("ProvideAndRegisterDocumentSetRequest".equals(name) && path.contains("repository")) {
				answer = XdsRepositoryIti41.provideAndRegister(reply.getSOAPPart(), body, content);
			}
			else if ("Unsubscribe".equals(name) && path.contains("initiating")) {
				NodeList id = request.getSOAPHeader() == null ? null
						: request.getSOAPHeader().getElementsByTagNameNS("urn:ihe:iti:dsub:2009", "SubscriptionId");
				String subscription = id != null && id.getLength() > 0 ? id.item(0).getTextContent().trim() : "";
				if (content.unsubscribe(subscription)) {
					answer = reply.getSOAPPart().createElementNS("http://docs.oasis-open.org/wsn/b-2", "wsnt:UnsubscribeResponse");
				}
				else {
					name = "Unsubscribe of the unknown subscription " + subscription;
				}
			}
			if (answer == null) {
				reply.getSOAPBody().addFault(protocol.equals(SOAPConstants.SOAP_1_2_PROTOCOL) ? SOAPConstants.SOAP_SENDER_FAULT
						: new QName(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, "Client"), "Not served at " + path + ": " + name);
				send(exchange, 500, reply, WSA + "/fault", request);
				return;
			}
			reply.getSOAPBody().appendChild(answer);
			send(exchange, 200, reply, action(request).replaceAll("(Request)?$", "") + "Response", request);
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

	/**
	 * @return the joined AdhocQueryResponse of the responding communities, each object marked with
	 *         its community's home; status PartialSuccess when some but not all answered
	 */
	private static Element gateway(Document out, byte[] request, String contentType) throws Exception
	{
		Element response = out.createElementNS(XdsRegistryContent.QUERY, "query:AdhocQueryResponse");
		Element errors = out.createElementNS(XdsRegistryContent.RS, "rs:RegistryErrorList");
		Element list = out.createElementNS(XdsRegistryContent.RIM, "rim:RegistryObjectList");
		int answered = 0;
		for (String community : System.getProperty("xds.standin.communities", COMMUNITIES).split(",")) {
			String home = community.substring(0, community.indexOf('='));
			String url = community.substring(home.length() + 1);
			Element answer;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				try (OutputStream o = connection.getOutputStream()) {
					o.write(request);
				}
				MimeHeaders headers = new MimeHeaders();
				headers.addHeader("Content-Type", connection.getContentType());
				answer = firstElement(MessageFactory.newInstance(SOAPConstants.DYNAMIC_SOAP_PROTOCOL)
						.createMessage(headers, connection.getInputStream()).getSOAPBody());
			}
			catch (IOException e) {
				errors.appendChild(XdsRegistryContent.error(out, "XDSUnavailableCommunity", "Community " + home + " cannot be reached: " + e));
				continue;
			}
			if (!answer.getAttribute("status").endsWith("Failure")) {
				answered++;
			}
			NodeList e = answer.getElementsByTagNameNS(XdsRegistryContent.RS, "RegistryError");
			for (int i = 0; i < e.getLength(); i++) {
				errors.appendChild(out.importNode(e.item(i), true));
			}
			NodeList objects = answer.getElementsByTagNameNS(XdsRegistryContent.RIM, "RegistryObjectList");
			for (Node n = objects.getLength() == 0 ? null : objects.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					((Element) list.appendChild(out.importNode(n, true))).setAttribute("home", home);
				}
			}
		}
		return status(response, errors, answered, list);
	}

	/**
	 * @return the RetrieveDocumentSetResponse with each stored document asked for as an MTOM/XOP
	 *         attachment of the reply, and a RegistryError for each one not stored
	 */
	private static Element retrieve(SOAPMessage reply, Element request) throws Exception
	{
		Document out = reply.getSOAPPart();
		boolean imaging = "RetrieveImagingDocumentSetRequest".equals(request.getLocalName());
		Element response = out.createElementNS(XDSB, "xdsb:RetrieveDocumentSetResponse");
		Element errors = out.createElementNS(XdsRegistryContent.RS, "rs:RegistryErrorList");
		Element status = (Element) response.appendChild(out.createElementNS(XdsRegistryContent.RS, "rs:RegistryResponse"));
		NodeList requests = request.getElementsByTagNameNS(XDSB, "DocumentRequest");
		int found = 0;
		for (int i = 0; i < requests.getLength(); i++) {
			Element document = (Element) out.importNode(requests.item(i), true);
			String uid = document.getElementsByTagNameNS(XDSB, "DocumentUniqueId").item(0).getTextContent().trim();
			InputStream in = XdsStandIn.class.getResourceAsStream("documents/" + uid);
			if (in == null) {
				errors.appendChild(XdsRegistryContent.error(out, "XDSDocumentUniqueIdError", "No document " + uid));
				continue;
			}
			String mimeType = imaging ? "application/dicom" : content.mimeType(uid);
			AttachmentPart part = reply.createAttachmentPart();
			try (InputStream input = in) {
				byte[] bytes = input.readAllBytes();
				part.setRawContentBytes(bytes, 0, bytes.length, mimeType);
			}
			part.setContentId("<" + uid + "@standin>");
			reply.addAttachmentPart(part);
			Element answer = (Element) response.appendChild(out.createElementNS(XDSB, "xdsb:DocumentResponse"));
			while (document.getFirstChild() != null) {
				answer.appendChild(document.getFirstChild());
			}
			answer.appendChild(out.createElementNS(XDSB, "xdsb:mimeType")).setTextContent(mimeType);
			((Element) answer.appendChild(out.createElementNS(XDSB, "xdsb:Document")).appendChild(out.createElementNS(
					"http://www.w3.org/2004/08/xop/include", "xop:Include"))).setAttribute("href", "cid:" + uid + "@standin");
			found++;
		}
		status(status, errors, found, null);
		return response;
	}

	/**
	 * Sets the status (Success without errors, else PartialSuccess or Failure by the count of
	 * answers) and adds the errors, if any, and the content.
	 */
	private static Element status(Element response, Element errors, int answers, Element content)
	{
		boolean failed = errors.getFirstChild() != null;
		response.setAttribute("status", XdsRegistryContent.STATUS + (!failed ? "Success" : answers > 0 ? "PartialSuccess" : "Failure"));
		if (failed) {
			response.appendChild(errors);
		}
		if (content != null) {
			response.appendChild(content);
		}
		return response;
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
		System.out.println("XDS stand-in listening on 127.0.0.1 ports 8080, 8081, 9080 and (SSL) 9443");
		Thread.currentThread().join();
	}
}
