/*
 * Stand-in for an XDS repository's Provide and Register Document Set-b (ITI-41): the submitted
 * metadata, with the status Approved, goes into the registry content, so that stored queries find
 * it; the documents are kept by document entry id. A document entry without its document fails.
 */
package standin;

import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XdsRepositoryIti41
{
	public static final Map<String, byte[]> documents = new ConcurrentHashMap<String, byte[]>();

	/**
	 * @return the RegistryResponse to the ProvideAndRegisterDocumentSetRequest, made in the document out
	 */
	static Element provideAndRegister(Document out, Element request, XdsRegistryContent content) throws Exception
	{
		Map<String, byte[]> docs = new ConcurrentHashMap<String, byte[]>();
		for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "Document".equals(n.getLocalName())) {
				docs.put(((Element) n).getAttribute("id"), Base64.getMimeDecoder().decode(n.getTextContent().trim()));
			}
		}
		NodeList lists = request.getElementsByTagNameNS(XdsRegistryContent.RIM, "RegistryObjectList");
		Element response = out.createElementNS(XdsRegistryContent.RS, "rs:RegistryResponse");
		String error = lists.getLength() == 0 ? "No RegistryObjectList" : null;
		Element list = null;
		if (error == null) {
			list = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().importNode(lists.item(0), true);
			for (Node n = list.getFirstChild(); n != null; n = n.getNextSibling()) {
				if ("ExtrinsicObject".equals(n.getLocalName()) && !docs.containsKey(((Element) n).getAttribute("id"))) {
					error = "No document for " + ((Element) n).getAttribute("id");
				}
			}
		}
		if (error != null) {
			response.setAttribute("status", XdsRegistryContent.STATUS + "Failure");
			Element e = out.createElementNS(XdsRegistryContent.RS, "rs:RegistryError");
			e.setAttribute("errorCode", "XDSRepositoryError");
			e.setAttribute("codeContext", error);
			e.setAttribute("severity", "urn:oasis:names:tc:ebxml-regrep:ErrorSeverityType:Error");
			response.appendChild(out.createElementNS(XdsRegistryContent.RS, "rs:RegistryErrorList")).appendChild(e);
			return response;
		}
		for (Node n = list.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				((Element) n).setAttribute("status", "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
				content.add((Element) n);
			}
		}
		documents.putAll(docs);
		response.setAttribute("status", XdsRegistryContent.STATUS + "Success");
		return response;
	}
}
