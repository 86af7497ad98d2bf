/*
 * Sends XDM media found in an order's directory to an XDS repository. importFromFQ lists the
 * subset directories under IHE_XDM. For each one it parses METADATA.XML, reads the file named by
 * every document entry's URI slot, and hands both to provideAndRegister. provideAndRegister wraps
 * the metadata and the Base64-encoded files in one request, sends it over SOAP, and fails on a
 * fault or on a status other than Success. Subsets are sent one after another, so an exception in
 * one stops the rest while earlier subsets stay registered. deleteXmdDir is a separate step that
 * removes a directory tree.
 */
package com.melvitro.adapter.xds;

import com.lanbelor.adapter.util.FQTimeLine;
import com.lanbelor.soap.SoapClient;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.forward.ForwardDto;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Imports the XDS submission of an XDS_APDAPTER-FW order into the repository: the order's
 * directory holds XDM media (IHE_XDM/&lt;subset&gt;/METADATA.XML, a SubmitObjectsRequest whose
 * document entries name their files in the slot "URI"), and each subset is sent to the adapter's
 * repository as a Provide and Register Document Set-b (ITI-41) request.
 */
public class XdsRepAdapterHandler {

	static final String RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	static final String XDSB = "urn:ihe:iti:xds-b:2007";

	public void importFromFQ(File dir, ArchiveLogMessage log, String repositoryUrl, FQTimeLine timeLine, ForwardDto dto) throws Exception {
		if (repositoryUrl == null)
			throw new Exception("no XDS repository adapter configured: " + dto.getServiceCfgName());
		File[] subsets = new File(dir, "IHE_XDM").listFiles(File::isDirectory);
		if (subsets == null || subsets.length == 0)
			throw new Exception("no XDM submission in " + dir);
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// getElementsByTagNameNS matches by namespace URI, so a parser that is not namespace aware
		// would find no ExtrinsicObject or Slot here.
		f.setNamespaceAware(true);
		for (File subset : subsets) {
			// A missing or malformed METADATA.XML throws and ends the whole import.
			Document metadata = f.newDocumentBuilder().parse(new File(subset, "METADATA.XML"));
			// Keyed by the entry's id and kept in entry order; if an entry has two URI slots, the
			// later file replaces the earlier under the same id.
			Map<String, byte[]> documents = new LinkedHashMap<>();
			NodeList entries = metadata.getElementsByTagNameNS(RIM, "ExtrinsicObject");
			for (int i = 0; i < entries.getLength(); i++) {
				Element e = (Element) entries.item(i);
				NodeList slots = e.getElementsByTagNameNS(RIM, "Slot");
				for (int j = 0; j < slots.getLength(); j++)
					if ("URI".equals(((Element) slots.item(j)).getAttribute("name")))
						documents.put(e.getAttribute("id"), Files.readAllBytes(new File(subset, slots.item(j).getTextContent().trim()).toPath()));
			}
			provideAndRegister(metadata, documents, repositoryUrl, log);
		}
	}

	/**
	 * Sends the SubmitObjectsRequest with the documents (by document entry id) to the repository
	 * (ITI-41, SOAP 1.2, documents inline) and fails unless the RegistryResponse says Success.
	 */
	public void provideAndRegister(Document submitObjectsRequest, Map<String, byte[]> documents, String url, ArchiveLogMessage log) throws Exception {
		Document rq = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = rq.createElementNS(XDSB, "xdsb:ProvideAndRegisterDocumentSetRequest");
		rq.appendChild(root);
		// The metadata root belongs to another Document, so it is deep-copied with importNode;
		// appending it directly would fail with a wrong-document DOM error.
		root.appendChild(rq.importNode(submitObjectsRequest.getDocumentElement(), true));
		for (Map.Entry<String, byte[]> d : documents.entrySet()) {
			Element doc = rq.createElementNS(XDSB, "xdsb:Document");
			doc.setAttribute("id", d.getKey());
			// Each file travels inline as Base64 text; its id attribute ties it to the
			// ExtrinsicObject with the same id.
			doc.setTextContent(Base64.getEncoder().encodeToString(d.getValue()));
			root.appendChild(doc);
		}
		SoapClient client = new SoapClient("XdsRepAdapter");
		SOAPMessage rsp = client.request(client.createSoap(new SoapParameter(new XdsB12Endpoint(url, null),
				"urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b"), rq), url);
		if (rsp.getSOAPBody().hasFault())
			throw new Exception("ITI-41 to " + url + " failed: " + rsp.getSOAPBody().getFault().getFaultString());
		// The response is matched by local name in any namespace, and only its first
		// RegistryResponse is checked.
		Element rr = (Element) rsp.getSOAPBody().getElementsByTagNameNS("*", "RegistryResponse").item(0);
		// The status is a URN ending in ":Success" when it succeeds. A missing RegistryResponse
		// counts as failure, and the message then takes the first RegistryError's codeContext or
		// "no Success".
		if (rr == null || !rr.getAttribute("status").endsWith(":Success")) {
			NodeList errors = rsp.getSOAPBody().getElementsByTagNameNS("*", "RegistryError");
			throw new Exception("ITI-41 to " + url + " failed: " + (errors.getLength() == 0 ? "no Success"
					: ((Element) errors.item(0)).getAttribute("codeContext")));
		}
		log.addInfo("ITI-41 to " + url + ": " + documents.size() + " document(s) registered");
	}

	public void deleteXmdDir(File dir, ArchiveLogMessage log) {
		try (Stream<Path> s = Files.walk(dir.toPath())) {
			// Reverse path order puts each file before its directory, so directories are empty
			// when deleted. Results of delete() are not checked; only errors from the walk are
			// logged, as a warning.
			s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (Exception e) {
			log.addWarn("can't delete " + dir + ": " + e);
		}
	}
}
