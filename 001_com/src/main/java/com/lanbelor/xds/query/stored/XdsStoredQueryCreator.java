package com.lanbelor.xds.query.stored;

import com.lanbelor.xds.query.stored.parameter.StoredQueryArgument;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds ebXML AdhocQueryRequest documents (IHE ITI-18) for the stored query builders.
 */
public abstract class XdsStoredQueryCreator
{
	protected static final String QUERY_NS = "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0";
	protected static final String RIM_NS = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	private static final String STATUS_PREFIX = "urn:oasis:names:tc:ebxml-regrep:StatusType:";

	/**
	 * @param returnType "LeafClass" for full objects, "ObjectRef" for references only
	 */
	protected Document createStoredQuery(String queryId, String returnType, StoredQueryArgument[] arguments) throws ParserConfigurationException
	{
		return createStoredQuery(queryId, returnType, arguments, null);
	}

	/**
	 * Asks for full objects ("LeafClass") from the given home community (none if null or empty).
	 */
	protected Document createStoredQuery(String queryId, StoredQueryArgument[] arguments, String homeCommunityId) throws ParserConfigurationException
	{
		return createStoredQuery(queryId, "LeafClass", arguments, homeCommunityId);
	}

	private Document createStoredQuery(String queryId, String returnType, StoredQueryArgument[] arguments, String homeCommunityId) throws ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().newDocument();
		Element request = document.createElementNS(QUERY_NS, "query:AdhocQueryRequest");
		request.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:rim", RIM_NS);
		document.appendChild(request);

		Element option = document.createElementNS(QUERY_NS, "query:ResponseOption");
		option.setAttribute("returnComposedObjects", "true");
		option.setAttribute("returnType", returnType);
		request.appendChild(option);

		Element query = document.createElementNS(RIM_NS, "rim:AdhocQuery");
		query.setAttribute("id", queryId);
		if (homeCommunityId != null && homeCommunityId.length() != 0)
			query.setAttribute("home", homeCommunityId);
		request.appendChild(query);

		for (StoredQueryArgument argument : arguments)
		{
			Element slot = document.createElementNS(RIM_NS, "rim:Slot");
			slot.setAttribute("name", argument.getName());
			Element list = document.createElementNS(RIM_NS, "rim:ValueList");
			Element value = document.createElementNS(RIM_NS, "rim:Value");
			value.setTextContent(argument.getValue());
			list.appendChild(value);
			slot.appendChild(list);
			query.appendChild(slot);
		}
		return document;
	}

	/**
	 * @param status status names, short ("Approved") or full URNs
	 * @return the full status URNs
	 */
	protected String[] mapStatus(String[] status)
	{
		String[] mapped = new String[status.length];
		for (int i = 0; i < status.length; i++)
			mapped[i] = status[i].startsWith("urn:") ? status[i] : STATUS_PREFIX + status[i];
		return mapped;
	}
}
