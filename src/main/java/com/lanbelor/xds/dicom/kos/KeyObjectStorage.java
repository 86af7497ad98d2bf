/*
 * Stores a key object selection dataset, either as a DICOM file on disk or by sending it to an
 * archive with C-STORE, and then optionally requests storage commitment. Construction tries to
 * start a storage commitment SCP for a configured device and registers this object as its
 * N-EVENT-REPORT listener. The outcome is kept in a flag that decides whether sendToDicomArchive
 * requests commitment. The archive path writes a file, sends it, requests commitment and returns
 * the contents of a log file. Reports that arrive later are matched by transaction UID to the
 * stored commitment data, then logged and removed.
 */
package com.lanbelor.xds.dicom.kos;

import com.lanbelor.configuration.dicom.dataobjects.DicomConnectData;
import com.lanbelor.configuration.dicom.dataobjects.DicomDevice;
import com.lanbelor.configuration.dicom.dataobjects.DicomNetworkAE;
import com.lanbelor.configuration.dicom.dataobjects.DicomNetworkConnection;
import com.lanbelor.configuration.dicom.manager.DicomDeviceManager;
import com.lanbelor.dicom.service.cfg.AEDataBase;
import com.lanbelor.dicom.service.cfg.JallaTroSettings;
import com.lanbelor.dicom.service.cfg.DcmScpServiceCfg;
import com.lanbelor.dicom.service.cfg.ScpBaseSettings;
import com.lanbelor.dicom.service.scp.base.SpiritScpBase;
import com.lanbelor.dicom.service.scp.stgcmt.StgCmtScp;
import com.lanbelor.dicom.service.scp.stgcmt.StgCmtScpNEventListener;
import com.lanbelor.dicom.service.scu.stgcmt.StgCmtItem;
import com.lanbelor.dicom.service.scu.stgcmt.StgCmtScu;
import com.lanbelor.dicom.service.util.DcmSrvSocketFac;
import com.lanbelor.dicom.service.util.DcmUtilities;
import com.lanbelor.dicom.service.util.MapStgCmtItems;
import com.lanbelor.dicom.service.util.SpiritLog;
import com.lanbelor.exchange.in.dicom.cstore.DicomSend;
import com.melvitro.log.base.Action;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;

import javax.naming.NamingException;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmEncodeParam;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.dict.Tags;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.Dimse;

public class KeyObjectStorage implements StgCmtScpNEventListener
{
   /**
    * The field is static, yet every constructor reassigns it; write uses it to build file meta
    * information.
    */
   private static DcmObjectFactory dof = null;
   
   /**
    * While this is false, sendToDicomArchive returns right after the send and skips the commitment
    * request.
    */
   private boolean is_storage_commitment_server_running = false;
   
   public KeyObjectStorage()
   {
      dof = DcmObjectFactory.getInstance();
      // Exceptions while starting the SCP are printed and leave the flag false, so construction
      // itself does not fail on them.
      try
      {
         is_storage_commitment_server_running = startStorageCommitmentServer();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      
   }
   
   /**
    * Starts the SPIRIT StgCmt SCP so that storage commitment can be verified. The name of the service is "Spirit Viewing Station StgCmtService"
    * @return true if the service was started successfully
    * @throws NamingException
    * @throws IOException
    */
   private boolean startStorageCommitmentServer() throws NamingException, IOException
   {
      // The device is looked up by this fixed name, and its first AE and that AE's first network
      // connection supply the listening port and AE title.
      String device = "Spirit Viewing Station";
      DicomDeviceManager device_manager = new DicomDeviceManager();
      DicomDevice d = device_manager.getDeviceForName(device);
      DicomNetworkAE[] ae = d.getNetworkAEList();
      DicomNetworkConnection my_nc = ae[0].getNetworkConnectionList()[0];
      
      if( my_nc == null )
         return false;
      
      // start the base SPIRIT SCP
      SpiritScpBase scpBase = null;
      // The log collects info and errors for the whole start-up and is written once in the finally
      // block, whether start-up succeeds or fails.
      SpiritLog log = new SpiritLog(new Action("Start StgCmtService"), "KOSSender StgCmtService", "KOSSender", device);
      try
      {
         log.addInfo("try to start StgCmtService for " + device);
         
         ScpBaseSettings baseSettings = new ScpBaseSettings();
         baseSettings.setPort(my_nc.getDicomPort());
         baseSettings.setScpName(device + " StgCmtService");
         
         scpBase = new SpiritScpBase( device, baseSettings, null, new JallaTroSettings());
         scpBase.start(log);

         // bind stg cmt service to the base SPIRIT SCP
         StgCmtScp stgCmtScp = new StgCmtScp(device);
         // Registering this object routes incoming N-EVENT-REPORTs to stgCmtNEventReport.
         stgCmtScp.setNEventListener(this);
         
         // The service is bound to the title of the same AE whose connection supplied the port.
         scpBase.bindServiceForAet(ae[0].getDicomAETitle(), new DcmScpServiceCfg("StgCmt", null), stgCmtScp, log);
      }
      catch (Exception e)
      {
         log.addError(e.getMessage(), e);
         e.printStackTrace();
         // Returning false here disables commitment requests for the lifetime of this object.
         return false;
      }
      finally
      {
         log.log();
      }

      return true;
   }
   
   public void sendToDisk(Dataset kos, String file)
   {
      // A null dataset, a null name or an empty name writes nothing.
      if( kos == null || file == null || file.length() == 0 )
         return;
      
      write(kos, new File(file));
   }
   
   public String sendToDicomArchive(Dataset kos, DicomConnectData connection, boolean secure)
   {
      DicomSend cstore = null;
      DicomNetworkConnection nc = null;
      
      // The secure flag selects both the TLS connection and the TLS AE titles; otherwise the plain
      // ones are used.
      if( secure )
      {
         nc = connection.getTLSNetworkConnection();
         cstore = new DicomSend(nc.getDicomHostnameTranslated(), nc.getDicomPort(), connection.getTLSCalledAE(), connection.getTLSCallingAE(), secure);
      }
      else
      {
         nc = connection.getNetworkConnection();
         cstore = new DicomSend(nc.getDicomHostnameTranslated(), nc.getDicomPort(), connection.getCalledAE(), connection.getCallingAE(), secure);
      }

      // first write to disk
      
      File f = new File("c:" + File.separator + "tmp" + File.separator + kos.getString(Tags.StudyInstanceUID) + ".dcm");
      // The file is named after the study instance UID, so a later dataset from the same study
      // overwrites the earlier file.
      write(kos, f);
      // Send failures are only printed, and the method still goes on and returns the log.
      try
      {
         cstore.send(new File[] { f });
      }
      catch (InterruptedException e)
      {
         e.printStackTrace();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      catch (GeneralSecurityException e)
      {
         e.printStackTrace();
      }      

      if( !is_storage_commitment_server_running )
         return getLog();
      
      // Storage Commitment now, keyed by sop instance uid with sop class uid
      MapStgCmtItems map = new MapStgCmtItems();
      // The map holds a single item keyed by the SOP instance UID.
      map.put(kos.getString(Tags.SOPInstanceUID), new StgCmtItem(kos.getString(Tags.SOPInstanceUID), kos.getString(Tags.SOPClassUID)));
      try
      {
         // requesting storage commitment
         StgCmtScu stgCmtScu = new StgCmtScu();
         try
         {
            // The commitment goes over the plain connection, which its AE titles belong to.
            nc = connection.getNetworkConnection();
            AEDataBase aet = new AEDataBase(connection.getCalledAE(), nc.getDicomHostnameTranslated(), nc.getDicomPort(), null);
            stgCmtScu.open( aet, connection.getCallingAE(), new JallaTroSettings(), new DcmSrvSocketFac());
            // The map is passed through DcmUtilities.saveStgCmt, and its result is what gets sent
            // as the request.
            stgCmtScu.sendStgCmt(DcmUtilities.saveStgCmt(map));            
         }
         finally
         {
            // The association is closed even if open or send throws, and any exception, including
            // one from closing, reaches the outer handler.
            stgCmtScu.closeAssoc();
         }
      }
      catch( Exception e )
      {
         e.printStackTrace();
      }
      
      return getLog();
   }
   
   /**
    * Logs the failed item count, which is the number of items in the failed SOP sequence, then the
    * commitment data and the whole dataset.
    */
   private void printOut(Dataset origDs, HashMap<?, ?> scmData, SpiritLog log)
   {
      // 0x00081198: failed sop sequence, 0x00081195: transaction uid
      if (origDs.get(0x00081198) != null)
      {
         log.addInfo(origDs.get(0x00081198).vm(origDs.getSpecificCharacterSet()) + " items failed in NEventReport " +
               origDs.getString(0x00081195));
      }
      else
      {
         log.addInfo("no items failed in NEventReport " + origDs.getString(0x00081195));
      }

      log.addInfo(scmData.toString());
      log.addInfo( "Dataset ........................................... ", origDs );
   }
   
   /**
    * Waits half a second, then returns the whole of cstore.log from the working directory, decoded
    * with the platform charset; a missing file yields an empty string.
    */
   private String getLog()
   {
      try
      {
         Thread.sleep(500);
      }
      catch (InterruptedException e1)
      {
         e1.printStackTrace();
      }
      ByteArrayOutputStream out = null;
      try
      {
         FileInputStream in = new FileInputStream("cstore.log");
         out = new ByteArrayOutputStream();
         // Copies the file into memory in 64 KiB chunks until the end of the file.
         byte[] buffer = new byte[65536];
         int bytes = 0;
         while( (bytes = in.read(buffer)) != -1 )
         {            
            out.write(buffer, 0, bytes);
         }
         in.close();
         out.close();
      }
      catch (FileNotFoundException e)
      {
         e.printStackTrace();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      return out == null ? "" : new String(out.toByteArray());
   }

   private String write(Dataset ds, File file)
   {
      try
      {
         // The transaction syntax UID given here is read back from the meta information to encode
         // the file.
         ds.setFileMetaInfo(dof.newFileMetaInfo(ds, "1.2.840.10008.1.2"));
      }
      catch (Exception e) { e.printStackTrace(); }

      try
      {
         // Missing parent directories are created before the file is opened.
         if (!file.getCanonicalFile().getParentFile().exists())
            file.getCanonicalFile().getParentFile().mkdirs();
         try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file)))
         {
            ds.writeFile(bos, DcmEncodeParam.valueOf(ds.getFileMetaInfo().getTransferSyntaxUID()));
         }
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
      // Errors are printed rather than thrown, so the absolute path is returned even when writing
      // failed.
      return file.getAbsolutePath();
   }

   /**
    * The transaction UID finds the map saved for the request; the map is updated from the report,
    * logged, and then removed by that same UID.
    */
   public void stgCmtNEventReport(ActiveAssociation assoc, Dimse rq, Command rspCmd, Dataset ds, SpiritLog log) throws IOException, DcmServiceException
   {
      log.addInfo( "testStgCmt ... stgCmtNEventReport ...." );

      try
      {
         MapStgCmtItems map = DcmUtilities.getStoredScmData(ds.getString(0x00081195)); // transaction uid
         DcmUtilities.updateScmData(ds, map);
         printOut(ds, map, log);
         
         DcmUtilities.removeStgCmtData(ds.getString(0x00081195));
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }
}
