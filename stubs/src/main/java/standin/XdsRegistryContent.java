/*
 * Stand-in for the content of an XDS registry: ebRIM 3.0 objects (document entries, submission sets,
 * folders, associations, DSUB subscriptions) read from a RegistryObjectList file, and the stored
 * queries answered by filtering them by the query's patient, status, entry UUID / unique id / logical
 * id, object type, reference id and association type parameters (other parameters are ignored).
 */
package standin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XdsRegistryContent
{
	static final String RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	static final String RS = "urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0";
	static final String QUERY = "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0";
	static final String STATUS = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:";
	static final String HAS_MEMBER = "urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember";
	static final String SUBMISSION_SET = "urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd";
	static final String FOLDER = "urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2";
	static final Set<String> PATIENT_ID = Set.of("urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427",
			"urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446", "urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a");
	static final Set<String> UNIQUE_ID = Set.of("urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab",
			"urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8", "urn:uuid:75df8f67-9973-4fbe-a900-df66cefecc5a");

	private final List<Element> objects = new CopyOnWriteArrayList<Element>();
	private final Map<String, Element> byId = new ConcurrentHashMap<String, Element>();

	public XdsRegistryContent(InputStream data) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().parse(data);
		for (Node n = document.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				objects.add((Element) n);
				byId.put(((Element) n).getAttribute("id"), (Element) n);
			}
		}
	}

	void add(Element object)
	{
		objects.add(object);
		byId.put(object.getAttribute("id"), object);
	}

	/**
	 * @return the AdhocQueryResponse to the AdhocQueryRequest, made in the document out
	 */
	public Element query(Document out, Element request)
	{
		Element adhoc = child(request, RIM, "AdhocQuery");
		Element option = child(request, QUERY, "ResponseOption");
		Map<String, List<String>> p = slots(adhoc);
		String id = adhoc.getAttribute("id").replace("urn:uuid:", "");
		Set<Element> result = new LinkedHashSet<Element>();
		switch (id) {
		case "14d4debf-8f97-4251-9a74-a90016b0af0d": // FindDocuments
		case "3d1bdb10-39a2-11de-89c2-2f44d94eaa9f": // FindDocumentsForMultiplePatients
		case "12941a89-e02e-4be5-967c-ce4bfc8fe492": // FindDocumentsByReferenceId
		case "f2072993-9478-41df-a603-8f016706efe8": // CrossGatewayFetch
			if (!p.containsKey("$XDSDocumentEntryPatientId")) {
				return failure(out, "XDSStoredQueryParamNumber", "$XDSDocumentEntryPatientId missing");
			}
			result.addAll(select("doc", p, "$XDSDocumentEntryPatientId", "$XDSDocumentEntryStatus"));
			break;
		case "f26abbcb-ac74-4422-8a30-edb644bbc1a9": // FindSubmissionSets
			if (!p.containsKey("$XDSSubmissionSetPatientId")) {
				return failure(out, "XDSStoredQueryParamNumber", "$XDSSubmissionSetPatientId missing");
			}
			result.addAll(select("ss", p, "$XDSSubmissionSetPatientId", "$XDSSubmissionSetStatus"));
			break;
		case "958f3006-baad-4929-a4de-ff1114824431": // FindFolders
		case "50d3f5ac-39a2-11de-a1ca-b366239e58df": // FindFoldersForMultiplePatients
			if (!p.containsKey("$XDSFolderPatientId")) {
				return failure(out, "XDSStoredQueryParamNumber", "$XDSFolderPatientId missing");
			}
			result.addAll(select("folder", p, "$XDSFolderPatientId", "$XDSFolderStatus"));
			break;
		case "10b545ea-725c-446d-9b95-8aeb444eddf3": // GetAll
			if (!p.containsKey("$patientId")) {
				return failure(out, "XDSStoredQueryParamNumber", "$patientId missing");
			}
			result.addAll(select("doc", p, "$patientId", "$XDSDocumentEntryStatus"));
			result.addAll(select("ss", p, "$patientId", "$XDSSubmissionSetStatus"));
			result.addAll(select("folder", p, "$patientId", "$XDSFolderStatus"));
			result.addAll(associations(a -> result.contains(source(a)) && result.contains(target(a))));
			break;
		case "5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4": // GetDocuments
			// When none of the id parameters is given, this returns an empty Success response.
			// Under ITI-18, a registry requires one of these id parameters for GetDocuments and
			// answers XDSStoredQueryParamNumber without it.
			result.addAll(byIds("doc", p, "$XDSDocumentEntryEntryUUID", "$XDSDocumentEntryUniqueId", "$XDSDocumentEntryLogicalID"));
			break;
		case "5737b14c-8a1a-4539-b659-e03a34a5e1e4": // GetFolders
			result.addAll(byIds("folder", p, "$XDSFolderEntryUUID", "$XDSFolderUniqueId", "$XDSFolderLogicalID"));
			break;
		case "a7ae438b-4bc2-4642-93e9-be891f7bb155": // GetAssociations
			result.addAll(associations(a -> values(p, "$uuid").contains(a.getAttribute("sourceObject"))
					|| values(p, "$uuid").contains(a.getAttribute("targetObject"))));
			break;
		case "bab9529a-4a10-40b3-a01f-f68a615d247a": // GetDocumentsAndAssociations
			result.addAll(byIds("doc", p, "$XDSDocumentEntryEntryUUID", "$XDSDocumentEntryUniqueId", null));
			result.addAll(associations(a -> result.contains(source(a)) || result.contains(target(a))));
			break;
		case "51224314-5390-4169-9b91-b1980040715a": // GetSubmissionSets
			for (Element a : associations(a -> HAS_MEMBER.equals(a.getAttribute("associationType"))
					&& values(p, "$uuid").contains(a.getAttribute("targetObject")) && "ss".equals(kind(source(a))))) {
				result.add(source(a));
				result.add(a);
			}
			break;
		case "e8e3cb2c-e39c-46b9-99e4-c12f57260b83": // GetSubmissionSetAndContents
			contents(result, byIds("ss", p, "$XDSSubmissionSetEntryUUID", "$XDSSubmissionSetUniqueId", null));
			break;
		case "b909a503-523d-4517-8acf-8e5834dfc4c7": // GetFolderAndContents
			contents(result, byIds("folder", p, "$XDSFolderEntryUUID", "$XDSFolderUniqueId", null));
			break;
		case "10cae35a-c7f9-4cf5-b61e-fc3278ffb578": // GetFoldersForDocument
			List<Element> document = byIds("doc", p, "$XDSDocumentEntryEntryUUID", "$XDSDocumentEntryUniqueId", null);
			for (Element a : associations(a -> HAS_MEMBER.equals(a.getAttribute("associationType"))
					&& document.contains(target(a)) && "folder".equals(kind(source(a))))) {
				result.add(source(a));
			}
			break;
		case "d90e5407-b356-4d91-a89f-873917b4b0e6": // GetRelatedDocuments
			List<Element> original = byIds("doc", p, "$XDSDocumentEntryEntryUUID", "$XDSDocumentEntryUniqueId", null);
			List<Element> related = associations(a -> values(p, "$AssociationTypes").stream().anyMatch(
					t -> a.getAttribute("associationType").endsWith(t)) && (original.contains(source(a)) || original.contains(target(a))));
			if (!related.isEmpty()) {
				result.addAll(original);
				for (Element a : related) {
					result.add(original.contains(source(a)) ? target(a) : source(a));
				}
				result.addAll(related);
			}
			break;
		default:
			return failure(out, "XDSUnknownStoredQuery", "Unknown stored query " + adhoc.getAttribute("id"));
		}
		result.remove(null);
		return response(out, result, option != null && "ObjectRef".equals(option.getAttribute("returnType")));
	}

	/**
	 * Adds the package, its members (document entries and folders of the $XDSDocumentEntryType
	 * filter), and the associations among them.
	 */
	private void contents(Set<Element> result, List<Element> packages)
	{
		result.addAll(packages);
		for (Element a : associations(a -> HAS_MEMBER.equals(a.getAttribute("associationType")) && packages.contains(source(a)))) {
			result.add(target(a));
		}
		result.addAll(associations(a -> result.contains(source(a)) && result.contains(target(a))));
	}

	private List<Element> select(String kind, Map<String, List<String>> p, String patient, String status)
	{
		List<Element> list = new ArrayList<Element>();
		for (Element e : objects) {
			// A status parameter that is absent lets every status through. Under IHE ITI-18 the
			// status parameter is required for FindDocuments, FindSubmissionSets, FindFolders and
			// GetAll, and a registry that follows it answers XDSStoredQueryParamNumber when it is
			// missing rather than returning entries of every status.
			if (kind.equals(kind(e)) && values(p, patient).contains(externalId(e, PATIENT_ID))
					&& (!p.containsKey(status) || values(p, status).contains(e.getAttribute("status")))
					&& (!p.containsKey("$XDSDocumentEntryType") || values(p, "$XDSDocumentEntryType").contains(e.getAttribute("objectType")))
					&& (!p.containsKey("$XDSDocumentEntryReferenceIdList")
							|| values(p, "$XDSDocumentEntryReferenceIdList").stream().anyMatch(slot(e, "urn:ihe:iti:xds:2013:referenceIdList")::contains))) {
				list.add(e);
			}
		}
		return list;
	}

	private List<Element> byIds(String kind, Map<String, List<String>> p, String uuid, String uniqueId, String logicalId)
	{
		List<Element> list = new ArrayList<Element>();
		for (Element e : objects) {
			if (kind.equals(kind(e)) && (values(p, uuid).contains(e.getAttribute("id"))
					|| values(p, uniqueId).contains(externalId(e, UNIQUE_ID)) || values(p, logicalId).contains(e.getAttribute("lid")))) {
				list.add(e);
			}
		}
		return list;
	}

	private List<Element> associations(Predicate<Element> filter)
	{
		List<Element> list = new ArrayList<Element>();
		for (Element e : objects) {
			if ("Association".equals(e.getLocalName()) && filter.test(e)) {
				list.add(e);
			}
		}
		return list;
	}

	private Element source(Element association)
	{
		return byId.get(association.getAttribute("sourceObject"));
	}

	private Element target(Element association)
	{
		return byId.get(association.getAttribute("targetObject"));
	}

	/**
	 * @return "doc", "ss", "folder", or the element name for other objects
	 */
	static String kind(Element e)
	{
		if (e == null) {
			return null;
		}
		if ("ExtrinsicObject".equals(e.getLocalName())) {
			return "doc";
		}
		NodeList classifications = e.getElementsByTagNameNS(RIM, "Classification");
		for (int i = 0; i < classifications.getLength(); i++) {
			String node = ((Element) classifications.item(i)).getAttribute("classificationNode");
			if (SUBMISSION_SET.equals(node)) {
				return "ss";
			}
			if (FOLDER.equals(node)) {
				return "folder";
			}
		}
		return e.getLocalName();
	}

	static String externalId(Element e, Set<String> schemes)
	{
		NodeList ids = e.getElementsByTagNameNS(RIM, "ExternalIdentifier");
		for (int i = 0; i < ids.getLength(); i++) {
			if (schemes.contains(((Element) ids.item(i)).getAttribute("identificationScheme"))) {
				return ((Element) ids.item(i)).getAttribute("value");
			}
		}
		return null;
	}

	static List<String> slot(Element e, String name)
	{
		List<String> list = new ArrayList<String>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "Slot".equals(n.getLocalName()) && name.equals(((Element) n).getAttribute("name"))) {
				NodeList values = ((Element) n).getElementsByTagNameNS(RIM, "Value");
				for (int i = 0; i < values.getLength(); i++) {
					list.add(values.item(i).getTextContent().trim());
				}
			}
		}
		return list;
	}

	/**
	 * @return the query parameters: each slot's values, with the list form ('a','b') split into its
	 *         items
	 */
	static Map<String, List<String>> slots(Element adhoc)
	{
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		Pattern quoted = Pattern.compile("'([^']*)'");
		for (Node n = adhoc.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "Slot".equals(n.getLocalName())) {
				List<String> items = new ArrayList<String>();
				for (String value : slot(adhoc, ((Element) n).getAttribute("name"))) {
					Matcher m = quoted.matcher(value);
					boolean found = false;
					while (m.find()) {
						items.add(m.group(1));
						found = true;
					}
					if (!found) {
						items.addAll(Arrays.asList(value.replaceAll("[()\\s]", "").split(",")));
					}
				}
				map.put(((Element) n).getAttribute("name"), items);
			}
		}
		return map;
	}

	private static List<String> values(Map<String, List<String>> p, String name)
	{
		return name == null || !p.containsKey(name) ? List.of() : p.get(name);
	}

	private static Element child(Element parent, String namespace, String localName)
	{
		NodeList list = parent.getElementsByTagNameNS(namespace, localName);
		return list.getLength() == 0 ? null : (Element) list.item(0);
	}

	private static Element response(Document out, Set<Element> result, boolean objectRef)
	{
		Element response = out.createElementNS(QUERY, "query:AdhocQueryResponse");
		response.setAttribute("status", STATUS + "Success");
		Element list = out.createElementNS(RIM, "rim:RegistryObjectList");
		response.appendChild(list);
		for (Element e : result) {
			if (objectRef) {
				Element ref = out.createElementNS(RIM, "rim:ObjectRef");
				ref.setAttribute("id", e.getAttribute("id"));
				list.appendChild(ref);
			}
			else {
				list.appendChild(out.importNode(e, true));
			}
		}
		return response;
	}

	/**
	 * @return an AdhocQueryResponse with the status Failure and one RegistryError
	 */
	public static Element failure(Document out, String errorCode, String text)
	{
		Element response = out.createElementNS(QUERY, "query:AdhocQueryResponse");
		response.setAttribute("status", STATUS + "Failure");
		Element errors = out.createElementNS(RS, "rs:RegistryErrorList");
		errors.appendChild(error(out, errorCode, text));
		response.appendChild(errors);
		response.appendChild(out.createElementNS(RIM, "rim:RegistryObjectList"));
		return response;
	}

	static Element error(Document out, String errorCode, String text)
	{
		Element error = out.createElementNS(RS, "rs:RegistryError");
		error.setAttribute("errorCode", errorCode);
		error.setAttribute("codeContext", text);
		error.setAttribute("severity", "urn:oasis:names:tc:ebxml-regrep:ErrorSeverityType:Error");
		return error;
	}

	/**
	 * @return the mime type of the document entry with this unique id, or null
	 */
	public String mimeType(String uniqueId)
	{
		for (Element e : objects) {
			if ("doc".equals(kind(e)) && uniqueId.equals(externalId(e, UNIQUE_ID))) {
				return e.getAttribute("mimeType");
			}
		}
		return null;
	}

	/**
	 * Removes the DSUB subscription with this id (with or without urn:uuid:).
	 *
	 * @return false if there is no such subscription
	 */
	public synchronized boolean unsubscribe(String id)
	{
		Element subscription = byId.get(id.startsWith("urn:uuid:") ? id : "urn:uuid:" + id);
		if (subscription == null || !"Subscription".equals(subscription.getLocalName())) {
			return false;
		}
		byId.remove(subscription.getAttribute("id"));
		return objects.remove(subscription);
	}
}
