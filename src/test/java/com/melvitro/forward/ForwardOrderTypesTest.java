package com.melvitro.forward;

import static com.melvitro.forward.ForwardQueueTest.await;
import static com.melvitro.forward.ForwardQueueTest.awaitOrders;
import static com.melvitro.forward.ForwardQueueTest.insert;
import static com.melvitro.forward.ForwardQueueTest.order;
import static com.melvitro.forward.ForwardQueueTest.row;
import static com.melvitro.forward.ForwardQueueTest.schema;
import static com.melvitro.forward.ForwardQueueTest.select;
import static com.melvitro.forward.ForwardQueueTest.sql;
import static com.melvitro.forward.ForwardQueueTest.start;
import static com.melvitro.forward.send.ForwardDicomTest.bytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanbelor.soap.SoapClient;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.xds.dicom.kos.KeyObjectCreator;
import com.lanbelor.xds.dicom.kos.dataobject.DicomCodeDefinition;
import com.lanbelor.xds.dicom.kos.dataobject.KeyObjectCreationData;
import com.lanbelor.xds.dicom.kos.dataobject.KeyObjectInformation;
import com.lanbelor.xds.dicom.kos.dataobject.SelectedDataset;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.query.stored.XdsDocumentEntryQuery;
import com.melvitro.dto.forward.ForwardDto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.dcm4che.data.Dataset;
import org.dcm4che.dict.Tags;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.Hl7ReceiverStandIn;
import standin.ParentNodeStandIn;
import standin.XdsStandIn;

/**
 * The HL7, XDS, system and patch orders, each carried out by its group against the stand-ins.
 */
public class ForwardOrderTypesTest {

	/**
	 * %s fills MSH-10, the control id, which received uses to find the message again. Segments are
	 * separated by \n.
	 */
	private static final String MSG = "MSH|^~\\&|A|B|C|D|20260101120000||ADT^A01|%s|P|2.5\nEVN|A01|20260101120000\nPID|||P13||Doe^John\n";
	private static final String REGISTRY = "http://127.0.0.1:8080/xds/registry";
	private static Hl7ReceiverStandIn hl7;
	private static ParentNodeStandIn parent;

	@BeforeClass
	public static void setUp() throws Exception {
		System.setProperty("Hl7ConnectCfg.SVC/DEST/RECV", "127.0.0.1:12101");
		System.setProperty("Hl7Forward.FW1", "127.0.0.1:12101");
		System.setProperty("XdsRepAdapter.REP", "http://127.0.0.1:8080/xds/repository");
		// In SQL the escaped underscore is a literal, so only groups starting with "H_" are
		// deleted.
		sql(schema() + ";DELETE FROM forward_order WHERE forward_group LIKE 'H\\_%'");
		hl7 = new Hl7ReceiverStandIn(12101);
		parent = new ParentNodeStandIn(12102, "H.fromParent=yes\n");
		XdsStandIn.start();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		hl7.stop();
		parent.stop();
		sql("DELETE FROM forward_order WHERE forward_group LIKE 'H\\_%'");
	}

	private static ForwardDto run(String group, String type, String service, String destination, String called, byte[] data) throws Exception {
		ForwardDto dto = order(group, type, service, destination, called, "FAC", data);
		start(dto);
		// Waiting stops when the row is gone, is DONE, or has last_err set. A failed order
		// therefore returns too, and the test can inspect its row.
		await(type + " to finish", () -> {
			HashMap<String, Object> r = row(dto.getPk());
			return r == null || "DONE".equals(r.get("order_status")) || r.get("last_err") != null;
		});
		return dto;
	}

	private static List<String> received(String controlId) {
		// The receiver thread adds to this list, so it is read under the list's lock. Matching
		// "|id|" with both pipes keeps F1 from matching F10.
		synchronized (hl7.received) {
			return hl7.received.stream().filter(m -> m.contains("|" + controlId + "|")).collect(Collectors.toList());
		}
	}

	/** A KOS of the test image, as held in a file. */
	private static Dataset kos() throws Exception {
		try (FileInputStream in = new FileInputStream("test/testData/image/1.2.410.200010.20050118043444.13909.1.0")) {
			return new KeyObjectCreator().create(new KeyObjectCreationData(new KeyObjectInformation(
					new DicomCodeDefinition("DCM", null, "113000", "Of Interest"), "Doe^John", "Forwarded"),
					new SelectedDataset[] { new SelectedDataset(in, "AE", "1.2.3") }));
		}
	}

	/** The FindDocuments answer of the registry stand-in for the patient. */
	private static String findDocuments(String patient) throws Exception {
		SoapClient client = new SoapClient();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		client.request(client.createSoap(new SoapParameter(new XdsB12Endpoint(REGISTRY, null), "urn:ihe:iti:2007:RegistryStoredQuery"),
				XdsDocumentEntryQuery.getInstance().findDocuments(patient, null, null, null, null, null, null, null, null, null, null, null,
						Identifier.Status_All)), REGISTRY).writeTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	public void hl7OrderGoesToItsForward() throws Exception {
		run("H_HL7FW", "HL7_FW", null, "FW1", null, String.format(MSG, "F1").getBytes());
		assertTrue(received("F1").toString(), received("F1").get(0).startsWith("MSH|^~\\&|A|B|C|D|"));
		// The same control id is sent again. The receiver answers AR, and the order is kept with
		// error_status IGNORE.
		ForwardDto again = run("H_HL7FW", "HL7_FW", null, "FW1", null, String.format(MSG, "F1").getBytes());
		HashMap<String, Object> r = row(again.getPk());
		assertEquals("a rejected message is ignored", "IGNORE", r.get("error_status"));
		assertTrue((String) r.get("last_err"), ((String) r.get("last_err")).contains("rejected (AR): duplicate message F1"));
	}

	@Test
	public void hl7OrdersOfThreeGroupsSentAtOnceAllFinish() throws Exception {
		ArrayList<ForwardDto> list = new ArrayList<>();
		for (String group : new String[] { "H_CC1", "H_CC2", "H_CC3" }) {
			System.setProperty("ForwardGroupPersistFinished." + group, "true");
			for (int i = 0; i < 4; i++)
				list.add(order(group, group.equals("H_CC2") ? "HL7_FW" : "SIMPLE_HL7_FW", "SVC", group.equals("H_CC2") ? "FW1" : "DEST", "SND,RECV", "FAC",
						String.format(MSG, group + i).getBytes()));
		}
		ForwardDto[] dtos = list.toArray(new ForwardDto[0]);
		start(dtos);
		awaitOrders("DONE", dtos);
		for (ForwardDto d : dtos)
			assertEquals(1, received(new String(d.getDataFile()).split("\\|")[9]).size());
		// The simple forward rewrites MSH-3 and MSH-4: A|B becomes SND|FAC, taken from called and
		// the facility.
		assertTrue(received("H_CC10").toString(), received("H_CC10").get(0).startsWith("MSH|^~\\&|SND|FAC|C|D|"));
	}

	@Test
	public void implicitVrKosIsSubmittedUnderPatientIdWithIssuer() throws Exception {
		Dataset kos = kos();
		// Tag 0x00100021 is Issuer of Patient ID. The document is expected under
		// PatientID^^^&issuer&ISO.
		kos.putXX(0x00100021, "1.2.3.21");
		run("H_KOS", "KOS_TO_SUB_SET", "REP", null, null, bytes(kos));
		String found = findDocuments(kos.getString(Tags.PatientID) + "^^^&1.2.3.21&ISO");
		assertTrue(found, found.contains(kos.getString(Tags.SOPInstanceUID)) && found.contains("application/dicom"));
	}

	@Test
	public void xdmDirectoryIsImportedAndDeleted() throws Exception {
		File dir = Files.createTempDirectory(new File("target").toPath(), "xdm").toFile();
		File subset = new File(dir, "IHE_XDM/SUBSET01");
		subset.mkdirs();
		Files.writeString(new File(subset, "DOC1.TXT").toPath(), "report");
		// The time-based suffix keeps the entry id different on each run. The URI slot names
		// DOC1.TXT in the same folder, and the external identifier gives the patient XDM13.
		Files.writeString(new File(subset, "METADATA.XML").toPath(), "<lcm:SubmitObjectsRequest xmlns:lcm=\"urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0\" "
				+ "xmlns:rim=\"urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0\"><rim:RegistryObjectList><rim:ExtrinsicObject id=\"urn:uuid:13131313-0000-4000-8000-"
				+ System.currentTimeMillis() % 1000000000000L + "\" mimeType=\"text/plain\" objectType=\"urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1\">"
				+ "<rim:Slot name=\"URI\"><rim:ValueList><rim:Value>DOC1.TXT</rim:Value></rim:ValueList></rim:Slot><rim:ExternalIdentifier id=\"ei1\" "
				+ "identificationScheme=\"urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427\" registryObject=\"d1\" value=\"XDM13^^^&amp;1.2.3&amp;ISO\"/>"
				+ "</rim:ExtrinsicObject></rim:RegistryObjectList></lcm:SubmitObjectsRequest>");
		// The order data is the path of the XDM directory.
		run("H_XDM", "XDS_APDAPTER-FW", "REP", null, null, dir.getPath().getBytes());
		assertTrue(findDocuments("XDM13^^^&1.2.3&ISO").contains("urn:uuid:13131313-"));
		// After import the directory is deleted.
		assertFalse(dir.exists());
	}

	@Test
	public void systemReportAndConfigurationsAreExchanged() throws Exception {
		run("H_SYS", "SYS_REPORT_FW", null, "http://127.0.0.1:12102/report", null, "disk full".getBytes());
		run("H_SYS", "SYS_CFG_FW_TO_PARENT", null, "http://127.0.0.1:12102/cfg", null, "a=b".getBytes());
		run("H_SYS", "SYS_CFG_FW_FROM_PARENT", null, "http://127.0.0.1:12102/cfg", null, null);
		assertTrue(parent.received.toString(), parent.received.contains("/report disk full") && parent.received.contains("/cfg a=b"));
		// The configuration fetched from the parent is loaded into the system properties.
		assertEquals("yes", System.getProperty("H.fromParent"));
	}

	@Test
	public void patchesAddXdsIdsAndCreateResendOrders() throws Exception {
		Dataset kos = kos();
		File file = new File("target/h13.kos");
		Files.write(file.toPath(), bytes(kos));
		String pat = "H13-" + System.currentTimeMillis();
		// Builds a study, a series and a file_location row for the KOS file. The SOP class is Key
		// Object Selection. Parameters follow the ? in order: study, series, file_location.
		sql("INSERT INTO study (pat_uid, study_iuid) VALUES (?, ?);INSERT INTO series (study_fk, series_iuid) SELECT pk, ? FROM study WHERE study_iuid = ?;"
				+ "INSERT INTO file_location (series_fk, sop_iuid, sop_cuid, file_path) SELECT pk, ?, '1.2.840.10008.5.1.4.1.1.88.59', ? FROM series WHERE series_iuid = ?",
				pat, pat + ".1", pat + ".1.1", pat + ".1", kos.getString(Tags.SOPInstanceUID), file.getPath(), pat + ".1.1");
		run("H_PATCH", "PATCH_ADD_XDS_IDS", null, "1.2.3.13", null, null);
		assertEquals(pat + "^^^&1.2.3.13&ISO", select("SELECT xds_pat_id FROM study WHERE study_iuid = ?", pat + ".1").get("xds_pat_id"));

		ForwardDto resend = order("H_PATCH", "PATCH_RESEND_XDS_DOCS", "REP", null, null, null, null);
		resend.set(ForwardDto.PAT_UID, pat);
		start(resend);
		// No row state marks this as done, so the test polls the registry until the KOS instance
		// UID appears.
		await("the KOS to be submitted again", () -> findDocuments(kos.getString(Tags.PatientID)).contains(kos.getString(Tags.SOPInstanceUID)));

		ForwardDto done = order("H_RESEND", "SIMPLE_HL7_FW", "SVC", "DEST", "SND,RECV", null, String.format(MSG, "R1").getBytes());
		// Inserted as a finished, inactive order without being started.
		// PATCH_CREA_RESEND_PIX_ORDERS must create its resend, which the receiver then gets as R1.
		done.set(ForwardDto.ORDER_STATUS, "DONE");
		done.set(ForwardDto.ACTIVE, 0);
		insert(done);
		run("H_RESEND", "PATCH_CREA_RESEND_PIX_ORDERS", null, null, null, null);
		await("the HL7 order to be sent again", () -> !received("R1").isEmpty());
	}
}
