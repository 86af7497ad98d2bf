package com.lanbelor.xds.dicom.kos;

import com.lanbelor.xds.dicom.kos.dataobject.DicomCodeDefinition;
import com.lanbelor.xds.dicom.kos.dataobject.KeyObjectInformation;
import com.lanbelor.xds.dicom.kos.dataobject.KeyObjectLoadData;
import com.lanbelor.xds.dicom.kos.dataobject.LoadableImage;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmElement;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.data.FileFormat;
import org.dcm4che.data.SpecificCharacterSet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns a Key Object Selection dataset into KeyObjectLoadData: title, user name, description, and
 * one LoadableImage per content item that references an instance listed in the evidence sequence.
 */
public class KeyObjectParser
{
   /**
    * Replaced on every parseKOSImages call, so one parser instance must not parse two datasets at
    * the same time.
    */
   private List<LoadableImage> images = null;
   
   public static void main(String[] args) throws Exception
   {
      KeyObjectParser ko = new KeyObjectParser();
      Dataset ds = ko.read(new File("C:\\Users\\sample.user\\Desktop\\e6de29af7f00000148afe7b4c4a6531e"));
      ko.parseKOSDataset(ds);
      
   }
   
   private Dataset read(File dicomdir)
   {
      DcmObjectFactory dof = DcmObjectFactory.getInstance();
      Dataset ds = dof.newDataset();
      try (FileInputStream fin = new FileInputStream(dicomdir))
      {
         // Reading stops at tag 0x7FE00010, so pixel data is never loaded.
         ds.readFile(fin, FileFormat.DICOM_FILE, 0x7FE00010);
      }
      catch (Exception e)
      {
         throw new IllegalStateException("Reading " + dicomdir + " failed", e);
      }
      return ds;
   }
   
   public KeyObjectLoadData parseKOSDataset(Dataset ds) throws ParserConfigurationException
   {
      KeyObjectLoadData load_data = new KeyObjectLoadData();
      // parseKOSInformation dereferences the concept name code sequence and the content sequence
      // without null checks, so the dataset must carry both.
      load_data.setKOSInformation(parseKOSInformation(ds));
      load_data.setLoadableImage(parseKOSImages(ds));
      return load_data;
   }
   
   private KeyObjectInformation parseKOSInformation(Dataset ds)
   {
      KeyObjectInformation information = new KeyObjectInformation();
      SpecificCharacterSet scs = ds.getSpecificCharacterSet();
      DcmElement seq = ds.get(0x0040A043); // concept name code sequence
      // Only the first item of the concept name code sequence becomes the document title.
      information.setDocumentTitle(new DicomCodeDefinition(seq.getItem(0)));
      
      seq = ds.get(0x0040A730); // content sequence
      for (int i = 0 ; i < seq.vm(scs) ; i ++)
      {
         Dataset seq_ds = seq.getItem(i);
         DcmElement cnc_seq = seq_ds.get(0x0040A043);
         if (cnc_seq != null && !cnc_seq.isEmpty())
         {
            String code_value = cnc_seq.getItem(0).getString(0x00080100); // code value
            // A later content item with the same code overwrites the value set by an earlier one.
            if (code_value != null && code_value.equals("121008"))
               information.setUserName(seq_ds.getString(0x0040A123)); // person name
            if (code_value != null && code_value.equals("113012"))
               information.setDescription(seq_ds.getString(0x0040A160)); // text value
         }
      }
      return information;
   }
   
   private LoadableImage[] parseKOSImages(Dataset ds) throws ParserConfigurationException
   {
      images = new ArrayList<LoadableImage>();
      // The DOM is only a study, series and instance index that createLoadableImage searches; it
      // is never returned.
      Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      
      Element root = document.createElement("dicom");
      document.appendChild(root);
      SpecificCharacterSet scs = ds.getSpecificCharacterSet();

      DcmElement seq = ds.get(0x0040A375); // current requested procedure evidence sequence
      // Without evidence no images are returned, and the content sequence is not read at all.
      if( seq == null )
          return images.toArray(new LoadableImage[0] );    
      
      for (int i = 0 ; i < seq.vm(scs) ; i ++)
      {
         Dataset current_requested_procedure_evidence = seq.getItem(i);
         Element study = document.createElement("study");
         study.setAttribute("id", current_requested_procedure_evidence.getString(0x0020000D)); // study instance uid
         root.appendChild(study);
         
         parseSeries(ds, current_requested_procedure_evidence, document, study);
      }
      // Must run after the evidence loop, because every referenced instance is looked up in the
      // tree built there.
      parseContentSequence(ds, document);
      return images.toArray(new LoadableImage[] {});
   }
   
   private void parseSeries(Dataset dataset, Dataset current_requested_procedure_evidence, Document document, Element study)
   {
      SpecificCharacterSet scs = current_requested_procedure_evidence.getSpecificCharacterSet();
      DcmElement seq = current_requested_procedure_evidence.get(0x00081115); // referenced series sequence
      
      if( seq == null )
          return;            
      
      for (int i = 0 ; i < seq.vm(scs) ; i ++)
      {
         Dataset referenced_series_seq = seq.getItem(i);
         Element series = document.createElement("series");
         series.setAttribute("id", referenced_series_seq.getString(0x0020000E)); // series instance uid
         series.setAttribute("aet", referenced_series_seq.getString(0x00080054)); // retrieve ae title
         series.setAttribute("modality", referenced_series_seq.getString(0x00080060)); // modality
         study.appendChild(series);
         
         parseInstances(dataset, referenced_series_seq, document, series);
      }
   }
   
   private void parseInstances(Dataset dataset, Dataset referenced_series_seq, Document document, Element series)
   {
      SpecificCharacterSet scs = referenced_series_seq.getSpecificCharacterSet();
      DcmElement seq = referenced_series_seq.get(0x00081199); // referenced sop sequence
      
      if( seq == null )
          return;      
      
      for (int i = 0 ; i < seq.vm(scs) ; i ++)
      {
         Dataset referenced_sop_seq = seq.getItem(i);
         Element sop_instance = document.createElement("instance");
         sop_instance.setAttribute("id", referenced_sop_seq.getString(0x00081155)); // referenced sop instance uid
         series.appendChild(sop_instance);
      }
   }
   
   private void parseContentSequence(Dataset dataset, Document document)
   {
      SpecificCharacterSet scs = dataset.getSpecificCharacterSet();
      DcmElement seq = dataset.get(0x0040A730); // content sequence
      if( seq == null )
          return;      
      
      for (int i = 0 ; i < seq.vm(scs) ; i ++)
      {
         Dataset content_seq = seq.getItem(i);
         LoadableImage image = getLoadableImage(content_seq, document);
         if( image != null )
         {
            // Patient name, id and birth date are copied from the key object onto each image
            // dataset.
            image.getDataset().putXX(0x100010, dataset.getString(0x100010)); // patient name
            image.getDataset().putXX(0x100020, dataset.getString(0x100020)); // patient id
            image.getDataset().putXX(0x100030, dataset.getString(0x100030)); // date of birth

            images.add(image);
         }
      }
   }
   
   private LoadableImage getLoadableImage(Dataset content_seq, Document document)
   {
      SpecificCharacterSet scs = content_seq.getSpecificCharacterSet();
      DcmElement seq = content_seq.get(0x00081199); // referenced sop sequence
      if( seq == null )
          return null;

      // Only the first referenced SOP item counts, since the loop returns on its first pass; an
      // empty sequence gives null.
      for (int i = 0 ; i < seq.vm(scs) ; i ++)
      {
         Dataset referenced_sop_seq = seq.getItem(i);
         return createLoadableImage(referenced_sop_seq, document);
      }
      return null;
   }
   
   private LoadableImage createLoadableImage(Dataset referenced_sop_seq, Document document)
   {
      Dataset ds = DcmObjectFactory.getInstance().newDataset();
      ds.putXX(0x00080016, referenced_sop_seq.getString(0x00081150)); // sop class uid
      ds.putXX(0x00080018, referenced_sop_seq.getString(0x00081155)); // sop instance uid
      
      // Null when the reference carries no frame number.
      String frame_number = referenced_sop_seq.getString(0x00081160); // referenced frame number
      
      Node instance = null;
      NodeList list = document.getElementsByTagName("instance");
      int length = list.getLength();
      // No early exit: if one instance UID is listed under several series, the last match decides
      // series and study.
      for (int i = 0; i < length; i++)
      {
         String id = ((Element)list.item(i)).getAttribute("id");
         if( id != null && id.equals(referenced_sop_seq.getString(0x00081155)) )
            instance = list.item(i);
      }

      // One content reference missing from the evidence aborts the whole parse.
      if( instance == null )
         throw new IllegalStateException("No SOPInstance " + referenced_sop_seq.getString(0x00081155) + " found!");
      
      // Relies on the instance, series, study nesting built by parseSeries and parseInstances.
      Node series = instance.getParentNode();
      Node study = series.getParentNode();
      
      ds.putXX(0x0020000E, ((Element)series).getAttribute("id")); // series instance uid
      ds.putXX(0x0020000D, ((Element)study).getAttribute("id")); // study instance uid
      
      return new LoadableImage(ds, frame_number, ((Element)series).getAttribute("aet"), ((Element)series).getAttribute("modality"));
   }
}
