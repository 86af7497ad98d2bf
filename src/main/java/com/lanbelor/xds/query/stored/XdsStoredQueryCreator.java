/*
 * Builds the request DOM for a stored query. Builder subclasses collect StoredQueryArgument
 * objects through the check and add helpers, then pass them as an array to createStoredQuery. That
 * method writes one AdhocQueryRequest holding a ResponseOption and one AdhocQuery, with a Slot per
 * argument. Optional inputs that are null or empty add no argument, while checkPatient and
 * checkStatus throw MissingQueryArgumentException for mandatory ones. The order in which the
 * helpers are called becomes the order of the Slots.
 */
package com.lanbelor.xds.query.stored;

import com.lanbelor.xds.query.exception.MissingQueryArgumentException;
import com.lanbelor.xds.query.stored.parameter.Classification;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.DateTime;
import com.lanbelor.xds.query.stored.parameter.DateTimeRange;
import com.lanbelor.xds.query.stored.parameter.StoredQueryArgument;

import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds ebXML AdhocQueryRequest documents (IHE ITI-18) for the stored query builders.
 */
public abstract class XdsStoredQueryCreator
{
	/**
	 * Namespace of the request and ResponseOption elements, written with the query prefix.
	 */
	protected static final String QUERY_NS = "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0";
	/**
	 * Namespace of AdhocQuery, Slot, ValueList and Value, written with the rim prefix.
	 */
	protected static final String RIM_NS = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	/**
	 * Prepended by mapStatus to short status names.
	 */
	private static final String STATUS_PREFIX = "urn:oasis:names:tc:ebxml-regrep:StatusType:";

	/**
	 * @param returnType "LeafClass" for full objects, "ObjectRef" for references only
	 */
	protected Document createStoredQuery(String queryId, String returnType, StoredQueryArgument[] arguments) throws ParserConfigurationException
	{
		// A null home community means the AdhocQuery gets no home attribute.
		return createStoredQuery(queryId, returnType, arguments, null);
	}

	/**
	 * Asks for full objects ("LeafClass") from the given home community (none if null or empty).
	 */
	protected Document createStoredQuery(String queryId, StoredQueryArgument[] arguments, String homeCommunityId) throws ParserConfigurationException
	{
		// This overload always asks for full objects; callers that want references use the one
		// taking a return type.
		return createStoredQuery(queryId, "LeafClass", arguments, homeCommunityId);
	}

	/**
	 * Each call builds a new factory and document, so no DOM state is shared between requests.
	 */
	private Document createStoredQuery(String queryId, String returnType, StoredQueryArgument[] arguments, String homeCommunityId) throws ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for createElementNS to keep the namespaces and prefixes of
		// the elements.
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().newDocument();
		Element request = document.createElementNS(QUERY_NS, "query:AdhocQueryRequest");
		// Declares the rim prefix on the root element, so the rim elements further down can use
		// it.
		request.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:rim", RIM_NS);
		document.appendChild(request);

		Element option = document.createElementNS(QUERY_NS, "query:ResponseOption");
		// Asks the registry to include composed objects such as classifications with each result.
		option.setAttribute("returnComposedObjects", "true");
		// The caller's returnType, for example LeafClass or ObjectRef, is written as given.
		option.setAttribute("returnType", returnType);
		request.appendChild(option);

		Element query = document.createElementNS(RIM_NS, "rim:AdhocQuery");
		query.setAttribute("id", queryId);
		// The home attribute is written only for a non-empty id; null or "" leaves it out.
		if (homeCommunityId != null && homeCommunityId.length() != 0)
			query.setAttribute("home", homeCommunityId);
		request.appendChild(query);

		// Each argument becomes one Slot with a single Value holding its whole formatted string. A
		// list such as {"a","b"} is sent as ('a','b') in one Value, not one Value per item. An
		// empty array gives an AdhocQuery with no Slots.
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
		// A new array is returned and the input is left unchanged. {"Approved","urn:x"} becomes
		// {"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved","urn:x"}.
		String[] mapped = new String[status.length];
		for (int i = 0; i < status.length; i++)
			mapped[i] = status[i].startsWith("urn:") ? status[i] : STATUS_PREFIX + status[i];
		return mapped;
	}

	protected static String checkPatient(String patientID) throws MissingQueryArgumentException
	{
		// Rejects both null and "", and returns the id so builders can check it inline while
		// adding it.
		if (patientID == null || patientID.length() == 0)
			throw new MissingQueryArgumentException("Mandatory field patientID is undefined!");
		return patientID;
	}

	protected static String[] checkStatus(String[] status, String field) throws MissingQueryArgumentException
	{
		// count treats null as empty, so a null or zero-length array is reported as missing under
		// the given field name.
		if (count(status) == 0)
			throw new MissingQueryArgumentException("Mandatory field " + field + " is undefined!");
		return status;
	}

	protected static int count(String[] values)
	{
		// Lets optional array parameters be null without a separate null check at each call.
		return values == null ? 0 : values.length;
	}

	protected void addStatus(List<StoredQueryArgument> arguments, String name, String[] status)
	{
		// Unlike checkStatus, a missing status here is skipped quietly, and present names are
		// expanded to full URNs.
		if (count(status) != 0)
			arguments.add(new StoredQueryArgument(name, mapStatus(status)));
	}

	protected static void addList(List<StoredQueryArgument> arguments, String name, String[] values)
	{
		if (count(values) != 0)
			arguments.add(new StoredQueryArgument(name, values));
	}

	protected static void addCodes(List<StoredQueryArgument> arguments, String name, CodeQueryParameter codes)
	{
		// Skipped when the filter is null or has no schemes; Classification sizes its list by the
		// scheme array.
		if (codes != null && codes.getCodeSchema() != null && codes.getCodeSchema().length != 0)
			arguments.add(new Classification(name, codes));
	}

	protected static void addRange(List<StoredQueryArgument> arguments, String name, DateTimeRange range)
	{
		// Each bound present adds its own argument, named with a From or To suffix. For
		// $XDSSubmissionSetSubmissionTime that gives $XDSSubmissionSetSubmissionTimeFrom and
		// $XDSSubmissionSetSubmissionTimeTo. A null range or null bound adds nothing.
		if (range != null && range.getDateFrom() != null)
			arguments.add(new DateTime(name + "From", range.getDateFrom()));
		if (range != null && range.getDateTo() != null)
			arguments.add(new DateTime(name + "To", range.getDateTo()));
	}

	/**
	 * Adds $MetadataLevel; null becomes "2".
	 */
	protected static void addMetadataLevel(List<StoredQueryArgument> arguments, String metadataLevel)
	{
		// Number is written out in full because here the simple name would mean java.lang.Number.
		// The argument is always added, as "2" when no level is given.
		arguments.add(new com.lanbelor.xds.query.stored.parameter.Number("$MetadataLevel", metadataLevel != null ? metadataLevel : "2"));
	}
}
