/*
 * Stand-in for an XDS repository's Provide and Register Document Set-b (ITI-41): the submitted
 * metadata, with the status Approved, goes into the registry content, so that stored queries find
 * it. A submission with a document entry whose document is missing fails.
 */
package standin;

import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XdsRepositoryIti41
{
	/**
	 * @return the RegistryResponse to the ProvideAndRegisterDocumentSetRequest, made in the document out
	 */
	static Element provideAndRegister(Document out, Element request, XdsRegistryContent content) throws Exception
	{
		Set<String> docs = new HashSet<String>();
		for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "Document".equals(n.getLocalName())) {
				docs.add(((Element) n).getAttribute("id"));
			}
		}
		NodeList lists = request.getElementsByTagNameNS(XdsRegistryContent.RIM, "RegistryObjectList");
		Element response = out.createElementNS(XdsRegistryContent.RS, "rs:RegistryResponse");
		String error = lists.getLength() == 0 ? "No RegistryObjectList" : null;
		Element list = null;
		if (error == null) {
			list = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().importNode(lists.item(0), true);
			for (Node n = list.getFirstChild(); n != null; n = n.getNextSibling()) {
				if ("ExtrinsicObject".equals(n.getLocalName()) && !docs.contains(((Element) n).getAttribute("id"))) {
					error = "No document for " + ((Element) n).getAttribute("id");
				}
			}
		}
		if (error != null) {
			response.setAttribute("status", XdsRegistryContent.STATUS + "Failure");
			response.appendChild(out.createElementNS(XdsRegistryContent.RS, "rs:RegistryErrorList"))
					.appendChild(XdsRegistryContent.error(out, "XDSRepositoryError", error));
			return response;
		}
		for (Node n = list.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				((Element) n).setAttribute("status", "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
				content.add((Element) n);
			}
		}
		response.setAttribute("status", XdsRegistryContent.STATUS + "Success");
		return response;
	}
}
