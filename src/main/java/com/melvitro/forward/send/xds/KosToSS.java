/*
 * Builds an ebRIM SubmitObjectsRequest in a DOM and passes it, with the KOS bytes, to the
 * repository adapter handler. importKeyObject checks the adapter URL and patient ID first, then
 * fills the shared document through helpers built on add. Object ids are fresh random UUIDs on
 * each call. The entry, the submission set and the association refer to one another by these ids.
 */
package com.melvitro.forward.send.xds;

import com.lanbelor.adapter.util.FQTimeLine;
import com.lanbelor.xds.dicom.kos.KeyObjectParser;
import com.lanbelor.xds.dicom.kos.dataobject.KeyObjectInformation;
import com.melvitro.adapter.xds.XdsRepAdapterHandler;
import com.melvitro.archive.config.device.DcmDeviceCfg;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.util.Util;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.dcm4che.data.Dataset;
import org.dcm4che.dict.Tags;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Submits the KOS of a KOS_TO_SUB_SET order (its data file) to the XDS repository of the adapter
 * that the order's service names, as an imaging manifest (XDS-I.b): one document entry (unique id
 * the KOS instance UID, mime type application/dicom) in a new submission set, for the KOS's patient
 * (patient ID, with its issuer as assigning authority when the KOS has one).
 */
public class KosToSS {

	/**
	 * The root uses the lcm namespace, and add puts every other element in rim.
	 */
	private static final String LCM = "urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0";
	private static final String RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";

	private final ForwardDto dto;
	private final ArchiveLogMessage log;
	/**
	 * Set at the start of importKeyObject; the helpers need it set before they run.
	 */
	private Document doc;

	public KosToSS(ForwardDto dto, FQTimeLine timeLine, ArchiveLogMessage log) throws Exception {
		this.dto = dto;
		this.log = log;
	}

	public void importKeyObject() throws Exception {
		String url = DcmDeviceCfg.getInstance().getXdsRepAdapter(dto.getServiceCfgName());
		if (url == null)
			throw new Exception("no XDS repository adapter configured: " + dto.getServiceCfgName());
		Dataset kos = new Util().byteAToDataset(dto.getDataFile());
		KeyObjectInformation info = new KeyObjectParser().parseKOSDataset(kos).getKOSInformation();
		String pid = kos.getString(Tags.PatientID);
		if (pid == null)
			throw new Exception("KOS without patient ID");
		String issuer = kos.getString(0x00100021);
		// Example: ID 12345 with issuer 1.2.3 becomes 12345^^^&1.2.3&ISO, while an ID that already
		// holds ^ is kept as is.
		if (issuer != null && !pid.contains("^"))
			pid += "^^^&" + issuer + "&ISO";
		// One UTC timestamp serves as both the creation time and the submission time.
		SimpleDateFormat now = new SimpleDateFormat("yyyyMMddHHmmss");
		now.setTimeZone(TimeZone.getTimeZone("UTC"));
		String time = now.format(new Date());
		String docId = "urn:uuid:" + UUID.randomUUID(), ssId = "urn:uuid:" + UUID.randomUUID();

		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element rq = doc.createElementNS(LCM, "lcm:SubmitObjectsRequest");
		doc.appendChild(rq);
		Element list = add(rq, "RegistryObjectList", null);
		Element entry = add(list, "ExtrinsicObject", docId);
		entry.setAttribute("mimeType", "application/dicom");
		entry.setAttribute("objectType", "urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1");
		slot(entry, "creationTime", time);
		slot(entry, "sourcePatientId", pid);
		// Falls back to the document title's code meaning when the KOS has no description.
		add(add(entry, "Name", null), "LocalizedString", null).setAttribute("value",
				info.getDescription() != null ? info.getDescription() : info.getDocumentTitle().getCodeMeaning());
		classification(entry, "urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d", docId, "1.2.840.10008.5.1.4.1.1.88.59");
		identifier(entry, "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427", docId, pid);
		identifier(entry, "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab", docId, kos.getString(Tags.SOPInstanceUID));
		Element ss = add(list, "RegistryPackage", ssId);
		slot(ss, "submissionTime", time);
		// With no scheme and no code, nodeRepresentation is empty and no coding scheme slot is
		// added. The node attribute is then set on the returned element.
		classification(ss, null, ssId, null).setAttribute("classificationNode", "urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd");
		identifier(ss, "urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446", ssId, pid);
		// The unique id is 2.25 followed by the UUID's 128 bits in decimal. For example, a UUID
		// that is all zero except a final a gives 2.25.10.
		identifier(ss, "urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8", ssId, "2.25." + new BigInteger(UUID.randomUUID().toString().replace("-", ""), 16));
		// Links the submission set, as source, to the document entry, as target.
		Element member = add(list, "Association", "urn:uuid:" + UUID.randomUUID());
		member.setAttribute("associationType", "urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember");
		member.setAttribute("sourceObject", ssId);
		member.setAttribute("targetObject", docId);
		slot(member, "SubmissionSetStatus", "Original");

		// The document bytes are keyed by the entry id, which ties them to the metadata.
		new XdsRepAdapterHandler().provideAndRegister(doc, Map.of(docId, dto.getDataFile()), url, log);
	}

	/**
	 * Returns the new element so that calls can nest, as in the name and slot values.
	 */
	private Element add(Element parent, String name, String id) {
		Element e = doc.createElementNS(RIM, "rim:" + name);
		if (id != null)
			e.setAttribute("id", id);
		parent.appendChild(e);
		return e;
	}

	private void slot(Element parent, String name, String value) {
		Element s = add(parent, "Slot", null);
		s.setAttribute("name", name);
		// Each slot holds exactly one value.
		add(add(s, "ValueList", null), "Value", null).setTextContent(value);
	}

	private Element classification(Element parent, String scheme, String object, String code) {
		Element c = add(parent, "Classification", "urn:uuid:" + UUID.randomUUID());
		if (scheme != null)
			c.setAttribute("classificationScheme", scheme);
		c.setAttribute("classifiedObject", object);
		// Writes an empty string, not a missing attribute, when there is no code.
		c.setAttribute("nodeRepresentation", code == null ? "" : code);
		if (code != null)
			slot(c, "codingScheme", "1.2.840.10008.2.6.1");
		return c;
	}

	private void identifier(Element parent, String scheme, String object, String value) {
		Element e = add(parent, "ExternalIdentifier", "urn:uuid:" + UUID.randomUUID());
		e.setAttribute("identificationScheme", scheme);
		e.setAttribute("registryObject", object);
		e.setAttribute("value", value);
	}
}
