/*
 * Runs each DICOM-related forward type through the queue to an archive server. It listens on port
 * 11140 for DICOM and 11141 for HTTP, writes every object it receives as a file under dir, and the
 * tests read those files back. The setup maps AE titles to addresses with "AE.<title>" properties,
 * seeds study, series and file_location rows for two images so image forwards can find their
 * files, and turns StoreForwardGroup off for the test groups. SQL, insert, start and wait all go
 * through ForwardQueueTest's static helpers, so this class shares that class's database and its 30
 * s waits. The assertions show the file layout: "<instance uid>.dcm" for stores, an "http/" prefix
 * for uploads, and "<command>.<uid>.dcm" for N-ACTION, N-EVENT-REPORT, N-CREATE and N-SET.
 */
package com.melvitro.forward.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.melvitro.forward.ForwardQueueTest.await;
import static com.melvitro.forward.ForwardQueueTest.awaitOrders;
import static com.melvitro.forward.ForwardQueueTest.row;
import static com.melvitro.forward.ForwardQueueTest.schema;
import static com.melvitro.forward.ForwardQueueTest.sql;
import static com.melvitro.forward.ForwardQueueTest.start;

import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.forward.ForwardQueueTest;
import com.melvitro.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmEncodeParam;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.ArchiveStandIn;

/**
 * The DICOM and HTTP forward orders, each sent by its group to the archive stand-in ARCH, which
 * takes commitment reports for the forwarding AE FWD_AE itself.
 */
public class ForwardDicomTest {

	/**
	 * Appending a digit gives an image file. Images 0 and 1 are registered in the database; 2, 3,
	 * 5 and 6 are sent as order data. Each is kept under STUDY + ".1." + digit.
	 */
	private static final String IMG = "test/testData/image/1.2.410.200010.20050118043444.13909.1.";
	private static final String STUDY = "1.2.410.200010.20050118043444.13909";
	private static File dir;
	private static ArchiveStandIn archive;

	@BeforeClass
	public static void setUp() throws Exception {
		// An order's destination names one of these AE titles. A host:port value leads to DICOM
		// sending, and the URL value leads to HTTP upload.
		System.setProperty("AE.ARCH", "127.0.0.1:11140");
		System.setProperty("AE.ARCH_HTTP", "http://127.0.0.1:11141/upload");
		System.setProperty("StoreForwardGroup.T_DCM", "false");
		System.setProperty("StoreForwardGroup.T_DCM_POOL", "false");
		System.setProperty("ForwardGroupThreadCount.T_DCM_POOL", "5");
		System.setProperty("StoreForwardGroup.Default-FG-FWD_AE", "false");
		dir = Files.createTempDirectory("forward-archive").toFile();
		// The archive is told that FWD_AE lives at its own DICOM port. Reports it sends to FWD_AE
		// therefore arrive back at the archive and are kept as files too.
		archive = new ArchiveStandIn("ARCH", dir, Map.of("FWD_AE", "127.0.0.1:11140")).start(11140).startHttp(11141);
		sql(schema());
		// Deletes children before parents (file_location, series, study) and inserts in the
		// reverse order. In LIKE the dots are literal, so STUDY + "%" matches every instance UID
		// under the study.
		sql("DELETE FROM file_location WHERE sop_iuid LIKE ?", STUDY + "%");
		sql("DELETE FROM series WHERE series_iuid = ?", STUDY + ".1");
		sql("DELETE FROM study WHERE study_iuid = ?", STUDY);
		sql("INSERT INTO study (study_iuid) VALUES (?)", STUDY);
		// INSERT ... SELECT takes the parent's pk as the foreign key, so it never has to be known
		// in advance.
		sql("INSERT INTO series (study_fk, series_iuid) SELECT pk, ? FROM study WHERE study_iuid = ?", STUDY + ".1", STUDY);
		for (String i : new String[] { "0", "1" })
			sql("INSERT INTO file_location (series_fk, sop_iuid, file_path) SELECT pk, ?, ? FROM series WHERE series_iuid = ?",
					STUDY + ".1." + i, new File(IMG + i).getAbsolutePath(), STUDY + ".1");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		archive.stop();
		// The parameter T\_DCM% escapes the underscore, so it matches T_DCM, T_DCM_POOL, T_DCM_CMT
		// and T_DCM_UNKNOWN.
		sql("DELETE FROM forward_order WHERE forward_group LIKE ?", "T\\_DCM%");
	}

	private static ForwardDto order(String group, String type, String destination, byte[] data) {
		// No service is configured; the order calls FWD_AE and the calling side is ARCH.
		return ForwardQueueTest.order(group, type, null, destination, "FWD_AE", "ARCH", data);
	}

	/**
	 * Starts the orders and waits until they are done and gone.
	 */
	private static void run(ForwardDto... dtos) throws Exception {
		start(dtos);
		awaitOrders(null, dtos);
	}

	public static byte[] bytes(Dataset ds) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Writes only the dataset, encoded in the transfer syntax named by this UID.
		ds.writeDataset(out, DcmEncodeParam.valueOf("1.2.840.10008.1.2"));
		return out.toByteArray();
	}

	private static byte[] image(String n) throws Exception {
		return Files.readAllBytes(new File(IMG + n).toPath());
	}

	private static Dataset kept(String name) throws Exception {
		return new Util().byteAToDataset(Files.readAllBytes(new File(dir, name).toPath()));
	}

	/** A commitment request or report of the instances, under the transaction UID. */
	private static Dataset stgCmt(String tx, int tag, String... iuids) {
		Dataset ds = new Dataset();
		ds.putXX(0x00081195, tx);
		for (String iuid : iuids) {
			Dataset item = ds.get(tag) != null ? ds.get(tag).addNewItem() : ds.putSQ(tag).addNewItem();
			item.putXX(0x00081150, "1.2.840.10008.5.1.4.1.1.7");
			item.putXX(0x00081155, iuid);
		}
		return ds;
	}

	@Test
	public void imgForwardSendsTheSeriesByCStoreAndByHttp() throws Exception {
		// Both orders go in one group and name the same study and series. One sends by C-STORE to
		// ARCH, the other uploads to ARCH_HTTP. The two seeded instances must arrive on both
		// paths, giving four files.
		ForwardDto dcm = order("T_DCM", "IMG_FORWARD", "ARCH", null);
		ForwardDto http = order("T_DCM", "IMG_FORWARD", "ARCH_HTTP", null);
		for (ForwardDto d : new ForwardDto[] { dcm, http }) {
			d.set(ForwardDto.STY_UID, STUDY);
			d.set(ForwardDto.SER_UID, STUDY + ".1");
		}
		run(dcm, http);
		for (String f : new String[] { "", "http/" })
			for (String i : new String[] { "0", "1" })
				assertTrue(f + i, new File(dir, f + STUDY + ".1." + i + ".dcm").exists());
	}

	@Test
	public void groupWithThreadsSendsEachOfItsImgForwardOrders() throws Exception {
		// Five orders for the five threads configured for T_DCM_POOL. The test passes once every
		// row is gone.
		ForwardDto[] dtos = new ForwardDto[5];
		for (int i = 0; i < dtos.length; i++) {
			dtos[i] = order("T_DCM_POOL", "IMG_FORWARD", "ARCH", null);
			dtos[i].set(ForwardDto.STY_UID, STUDY);
			dtos[i].set(ForwardDto.SER_UID, STUDY + ".1");
		}
		run(dtos);
	}

	@Test
	public void imgFileForwardSendsTheDataFileByCStoreAndByHttp() throws Exception {
		// Image 2 goes by C-STORE and image 3 by HTTP. The kept C-STORE file must still have the
		// expected value read back from the image.
		run(order("T_DCM", "IMG_FILE_FORWARD", "ARCH", image("2")), order("T_DCM", "IMG_FILE_FORWARD", "ARCH_HTTP", image("3")));
		assertEquals("Image^Multi", kept(STUDY + ".1.2.dcm").getString(0x00100010));
		assertTrue(new File(dir, "http/" + STUDY + ".1.3.dcm").exists());
	}

	@Test
	public void commitmentRequestsAreForwardedAndTheReportComesBackToTheCaller() throws Exception {
		// Each order has its own transaction UID, so its files can be told apart. The reports are
		// awaited after run() because they can arrive after the order rows are gone.
		run(order("T_DCM_CMT", "CMT_FORWARD", "ARCH", bytes(stgCmt("1.2.3.10", 0x00081199, STUDY + ".1.0"))),
				order("T_DCM_CMT", "MULTI_CMT_FORW", "ARCH", bytes(stgCmt("1.2.3.11", 0x00081199, STUDY + ".1.0"))));
		assertEquals(STUDY + ".1.0", kept("N-ACTION.1.2.3.10.dcm").get(0x00081199).getItem(0).getString(0x00081155));
		await("the reports", () -> new File(dir, "N-EVENT-REPORT.1.2.3.10.dcm").exists() && new File(dir, "N-EVENT-REPORT.1.2.3.11.dcm").exists());
	}

	@Test
	public void commitmentResultsGoToTheDestinationOrBackToTheCaller() throws Exception {
		// Both orders share one patient UID and one transaction UID but use different sequence
		// tags. The test expects a single merged report holding both instances.
		ForwardDto multi1 = order("T_DCM", "M_CMT_FORW_ANSW", null, bytes(stgCmt("1.2.3.22", 0x00081199, "1.2.3.22.1")));
		ForwardDto multi2 = order("T_DCM", "M_CMT_FORW_ANSW", null, bytes(stgCmt("1.2.3.22", 0x00081198, "1.2.3.22.2")));
		multi1.set(ForwardDto.PAT_UID, "1.2.3.22");
		multi2.set(ForwardDto.PAT_UID, "1.2.3.22");
		// CMT_SCP gets the seeded instance plus one UID that is not in the database, and the
		// report must list them under different sequences. CMT_FORW_ANSWER has no destination, yet
		// its report is still kept by the archive.
		run(order("T_DCM", "CMT_SCP", "ARCH", bytes(stgCmt("1.2.3.20", 0x00081199, STUDY + ".1.0", "1.2.3.20.9"))),
				order("T_DCM", "CMT_FORW_ANSWER", null, bytes(stgCmt("1.2.3.21", 0x00081199, "1.2.3.21.1"))), multi1, multi2);
		Dataset scp = kept("N-EVENT-REPORT.1.2.3.20.dcm");
		assertEquals(STUDY + ".1.0", scp.get(0x00081199).getItem(0).getString(0x00081155));
		assertEquals("1.2.3.20.9", scp.get(0x00081198).getItem(0).getString(0x00081155));
		assertEquals("1.2.3.21.1", kept("N-EVENT-REPORT.1.2.3.21.dcm").get(0x00081199).getItem(0).getString(0x00081155));
		Dataset merged = kept("N-EVENT-REPORT.1.2.3.22.dcm");
		assertEquals("1.2.3.22.2", merged.get(0x00081198).getItem(0).getString(0x00081155));
		assertEquals("1.2.3.22.1", merged.get(0x00081199).getItem(0).getString(0x00081155));
	}

	@Test
	public void mppsForwardCreatesThenSetsTheMpps() throws Exception {
		Dataset mpps = new Dataset();
		mpps.putXX(0x00080018, "1.2.3.30");
		mpps.putXX(0x00400252, "IN PROGRESS");
		// The bytes are taken before the status changes, so the first order carries IN PROGRESS
		// and the second COMPLETED. The same instance UID makes the first an N-CREATE and the
		// second an N-SET.
		byte[] created = bytes(mpps);
		mpps.putXX(0x00400252, "COMPLETED");
		run(order("T_DCM", "MPPS_FORWARD", "ARCH", created), order("T_DCM", "MPPS_FORWARD", "ARCH", bytes(mpps)));
		assertEquals("IN PROGRESS", kept("N-CREATE.1.2.3.30.dcm").getString(0x00400252));
		assertEquals("COMPLETED", kept("N-SET.1.2.3.30.dcm").getString(0x00400252));
	}

	@Test
	public void instanceAvailabilityIsForwardedOrBuiltFromAnImage() throws Exception {
		Dataset ian = new Dataset();
		ian.putXX(0x0020000D, "1.2.3.40");
		// One order forwards a dataset, which is kept under its own UID. The other builds the
		// message from image 5, kept under the study UID, with the image's instance and FWD_AE
		// inside nested items.
		run(order("T_DCM", "SCNIAN_FORWARD", "ARCH", bytes(ian)), order("T_DCM", "CSTORE_IMG_TO_IAN", "ARCH", image("5")));
		assertTrue(new File(dir, "N-CREATE.1.2.3.40.dcm").exists());
		Dataset sop = kept("N-CREATE." + STUDY + ".dcm").get(0x00081115).getItem(0).get(0x00081199).getItem(0);
		assertEquals(STUDY + ".1.5", sop.getString(0x00081155));
		assertEquals("FWD_AE", sop.getString(0x00080054));
	}

	@Test
	public void keyObjectIsSentByCStore() throws Exception {
		Dataset kos = new Dataset();
		kos.putXX(0x00080016, "1.2.840.10008.5.1.4.1.1.88.59");
		kos.putXX(0x00080018, "1.2.3.50");
		// The stored object must keep the class UID it was sent with.
		run(order("T_DCM", "CSTORE_IMG_TO_KOS", "ARCH", bytes(kos)));
		assertEquals("1.2.840.10008.5.1.4.1.1.88.59", kept("1.2.3.50.dcm").getString(0x00080016));
	}

	@Test
	public void unknownAeTitleEndsWithItsErrorOnTheOrder() throws Exception {
		// NOBODY has no "AE." property. The row stays, and the test waits for its last_err to name
		// the unknown title.
		ForwardDto dto = order("T_DCM_UNKNOWN", "IMG_FILE_FORWARD", "NOBODY", image("6"));
		start(dto);
		await("the error", () -> row(dto.getPk()).get("last_err") != null);
		assertTrue(((String) row(dto.getPk()).get("last_err")).contains("unknown AE title: NOBODY"));
	}
}
