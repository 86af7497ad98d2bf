/*
 * Integration tests of KeyObjectStorage against a local archive listening on ARCHIVE_PORT: writing
 * a key object to disk, storing it on the archive and waiting for the storage commitment outcome,
 * and sending over a TLS connection that is refused. start runs once for the class, configures an
 * archive device and the viewer device, and builds one key object that the tests share. Commitment
 * results are read from log messages that a handler on the SpiritLog logger collects and awaitLog
 * polls.
 */
package com.lanbelor.xds.dicom.kos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanbelor.configuration.dicom.dataobjects.DicomAETitle;
import com.lanbelor.configuration.dicom.dataobjects.DicomConnectData;
import com.lanbelor.configuration.dicom.dataobjects.DicomDevice;
import com.lanbelor.configuration.dicom.dataobjects.DicomNetworkAE;
import com.lanbelor.configuration.dicom.dataobjects.DicomNetworkConnection;
import com.lanbelor.configuration.dicom.manager.DicomAETitleManager;
import com.lanbelor.configuration.dicom.manager.DicomDeviceManager;
import com.lanbelor.dicom.service.cfg.AEDataBase;
import com.lanbelor.dicom.service.cfg.JallaTroSettings;
import com.lanbelor.dicom.service.scu.stgcmt.StgCmtItem;
import com.lanbelor.dicom.service.scu.stgcmt.StgCmtScu;
import com.lanbelor.dicom.service.util.DcmSrvSocketFac;
import com.lanbelor.dicom.service.util.DcmUtilities;
import com.lanbelor.dicom.service.util.MapStgCmtItems;
import com.lanbelor.dicom.service.util.SpiritLog;
import com.lanbelor.junit.TestTools;
import com.lanbelor.ldap.exception.ConcurrentModificationException;
import com.lanbelor.xds.dicom.kos.config.DefaultViewerConfiguration;
import com.lanbelor.xds.dicom.kos.dataobject.DicomCodeDefinition;
import com.lanbelor.xds.dicom.kos.dataobject.KeyObjectCreationData;
import com.lanbelor.xds.dicom.kos.dataobject.KeyObjectInformation;
import com.lanbelor.xds.dicom.kos.dataobject.SelectedDataset;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.FileFormat;
import org.dcm4che.dict.Tags;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.ArchiveStandIn;
import standin.DirectoryStandIn;

public class KeyObjectStorageTest extends TestTools
{
   private static final int ARCHIVE_PORT = 11112;
   private static final int VIEWER_PORT = 11113;
   private static final Logger LOG = Logger.getLogger(SpiritLog.class.getName());
   /**
    * A copy-on-write list lets awaitLog iterate while the handler adds messages, without a
    * ConcurrentModificationException.
    */
   private static final List<String> logged = new CopyOnWriteArrayList<String>();
   private static DicomDevice configured;
   private static KeyObjectStorage storage;
   private static Dataset kos;
   private static File archive;

   @BeforeClass
   public static void start() throws Exception
   {
      DirectoryStandIn.start();
      DicomDeviceManager manager = new DicomDeviceManager();
      DicomDevice archiveDevice = new DicomDevice("Test Archive", true, "ARCHIVE");
      archiveDevice.addNetworkAE(new DicomNetworkAE("TESTARCHIVE", true, false, null));
      manager.addDevice(archiveDevice, true);
      new DefaultViewerConfiguration().config();
      // configured is read before the port change below, and the config test expects it to still
      // show port 1234.
      configured = manager.getDeviceForName(DefaultViewerConfiguration.MODUL_NAME);
      DicomDevice viewer = manager.getDeviceForName(DefaultViewerConfiguration.MODUL_NAME);
      // The viewer's first connection is moved to VIEWER_PORT and saved, the port the archive is
      // told to use for this viewer.
      viewer.getNetworkConnectionList()[0].setDicomPort(VIEWER_PORT);
      manager.addDevice(viewer, true);

      LOG.addHandler(new Handler()
      {
         public void publish(LogRecord record)
         {
            // getMessage gives the raw message text without parameter substitution, which is what
            // awaitLog searches.
            logged.add(record.getMessage());
         }

         public void flush()
         {
         }

         public void close()
         {
         }
      });
      storage = new KeyObjectStorage();
      archive = Files.createTempDirectory("archive").toFile();
      // The map gives the archive the host and port for the calling AE title SpiritViewingAE.
      new ArchiveStandIn("TESTARCHIVE", archive, Map.of("SpiritViewingAE", "127.0.0.1:" + VIEWER_PORT)).start(ARCHIVE_PORT);
      // One key object for the test image, built once and reused by startAndSendToDisk and
      // sendToDicomArchive.
      kos = new KeyObjectCreator().create(new KeyObjectCreationData(
            new KeyObjectInformation(new DicomCodeDefinition("DCM", null, "113000", "Of Interest"), "Doe^John", "Sent"),
            new SelectedDataset[] { new SelectedDataset(getInputStream("testData/image/1.2.410.200010.20050118043444.13909.1.0"), "AE", "1.2.3") }));
   }

   /**
    * The assertions must all pass first, since an AssertionError would fail the test; the expected
    * exception then has to come from the second config() call, the port check or adding the
    * SpiritViewingAE title again.
    */
   @Test(expected = ConcurrentModificationException.class)
   public void config() throws Exception
   {
      assertEquals("WSD", configured.getDicomPrimaryDeviceType());
      assertEquals(1234, configured.getNetworkConnectionList()[0].getDicomPort());
      DicomNetworkAE ae = configured.getNetworkAEList()[0];
      assertEquals("SpiritViewingAE", ae.getDicomAETitle());
      assertArrayEquals(new String[] { "TESTARCHIVE" }, ae.getDicomPreferredCalledAETitle());
      // Running config() again must leave the viewer's stored port at VIEWER_PORT rather than
      // resetting it.
      new DefaultViewerConfiguration().config();
      assertEquals(VIEWER_PORT, new DicomDeviceManager().getDeviceForName(DefaultViewerConfiguration.MODUL_NAME).getNetworkConnectionList()[0].getDicomPort());
      new DicomAETitleManager().addUniqueAETitle(new DicomAETitle("SpiritViewingAE"));
   }

   @Test
   public void startAndSendToDisk() throws Exception
   {
      File file = new File("target/sendToDisk.dcm");
      // The file stays under target/ after the test; reading it back checks the transfer syntax
      // written and that the SOP instance UID survived.
      storage.sendToDisk(kos, file.getPath());
      Dataset read = new Dataset();
      try (InputStream in = new FileInputStream(file))
      {
         read.readFile(in, FileFormat.DICOM_FILE, -1);
      }
      assertEquals("1.2.840.10008.1.2", read.getFileMetaInfo().getTransferSyntaxUID());
      assertEquals(kos.getString(Tags.SOPInstanceUID), read.getString(Tags.SOPInstanceUID));
   }

   @Test
   public void sendToDicomArchive() throws Exception
   {
      String iuid = kos.getString(Tags.SOPInstanceUID);
      String log = storage.sendToDicomArchive(kos, connectData(ARCHIVE_PORT), false);
      // The returned log must report the instance as stored, and the archive writes it to a file
      // named after the instance UID.
      assertTrue(log, log.contains(iuid + " stored"));
      assertTrue(new File(archive, iuid + ".dcm").exists());
      // Commitment results arrive later as log messages, so the test polls for one message holding
      // both the summary and the committed instance.
      awaitLog("no items failed", iuid + " (1.2.840.10008.5.1.4.1.1.88.59) committed");

      MapStgCmtItems items = new MapStgCmtItems();
      // A commitment request for an instance UID no test stores; its outcome must be reported as
      // failed with reason 0112.
      items.put("1.2.3.4.5.6", new StgCmtItem("1.2.3.4.5.6", "1.2.840.10008.5.1.4.1.1.88.59"));
      StgCmtScu scu = new StgCmtScu();
      // The association is opened to the archive as calling AE SpiritViewingAE, the title the
      // archive maps to the viewer port.
      scu.open(new AEDataBase("TESTARCHIVE", "127.0.0.1", ARCHIVE_PORT, null), "SpiritViewingAE", new JallaTroSettings(), new DcmSrvSocketFac());
      scu.sendStgCmt(DcmUtilities.saveStgCmt(items));
      scu.closeAssoc();
      awaitLog("1 items failed", "1.2.3.4.5.6 (1.2.840.10008.5.1.4.1.1.88.59) failed, reason 0112");
   }

   /**
    * The C-STORE over TLS goes to a port where nothing listens; the commitment request still goes
    * over the plain connection, and the archive reports the instance it does not hold as failed.
    */
   @Test
   public void sendOverTlsToRefusedPort() throws Exception
   {
      Dataset unsent = new KeyObjectCreator().create(new KeyObjectCreationData(
            new KeyObjectInformation(new DicomCodeDefinition("DCM", null, "113000", "Of Interest"), "Doe^John", "Unsent"),
            new SelectedDataset[] { new SelectedDataset(getInputStream("testData/image/1.2.410.200010.20050118043444.13909.1.0"), "AE", "1.2.3") }));
      DicomConnectData data = connectData(ARCHIVE_PORT);
      DicomNetworkConnection tls = new DicomNetworkConnection("archive-tls", "127.0.0.1");
      tls.setDicomPort(11119);
      // Keeps the plain connection and AE titles and adds the TLS connection with its own called
      // and calling titles; true selects the TLS path for the store.
      data = new DicomConnectData(data.getNetworkConnection(), "TESTARCHIVE", "SpiritViewingAE", tls, "TLSARCHIVE", "TLSViewingAE");
      String log = storage.sendToDicomArchive(unsent, data, true);
      assertTrue(log, log.contains("Connection refused"));
      awaitLog("1 items failed", unsent.getString(Tags.SOPInstanceUID) + " (1.2.840.10008.5.1.4.1.1.88.59) failed, reason 0112");
   }

   private static DicomConnectData connectData(int port)
   {
      DicomNetworkConnection connection = new DicomNetworkConnection("archive", "127.0.0.1");
      connection.setDicomPort(port);
      // Plain connection only: the three TLS arguments are null.
      return new DicomConnectData(connection, "TESTARCHIVE", "SpiritViewingAE", null, null, null);
   }

   private static void awaitLog(String... parts) throws InterruptedException
   {
      // Polls up to 100 times with 100 ms pauses, about ten seconds; only parts[0] and parts[1]
      // are matched, both in the same message, and the failure lists every message logged so far.
      for (int i = 0; i < 100; i++)
      {
         for (String message : logged)
         {
            if (message.contains(parts[0]) && message.contains(parts[1]))
            {
               return;
            }
         }
         Thread.sleep(100);
      }
      throw new AssertionError("not logged: " + String.join(", ", parts) + " in " + logged);
   }
}
