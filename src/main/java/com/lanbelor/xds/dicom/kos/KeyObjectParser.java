/*
 * Reads a key object selection dataset and turns it into load data: a document title, a user name
 * and a description, plus an array of images to load. parseKOSDataset is the entry point, and it
 * fills the information part first and then the images. Image parsing first builds a DOM tree of
 * study, series and instance elements from the evidence sequence. It then walks the content
 * sequence and looks up each referenced instance in that tree to find its series, study, retrieve
 * AE title and modality. The images list is a field that each parseKOSImages call replaces and
 * that parseContentSequence appends to.
 */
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
import org.dcm4che.dict.Tags;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KeyObjectParser
{
   /**
    * Collects the images for the current parseKOSImages call.
    */
   private List<LoadableImage> images = null;
   
   /**
    * Reads one local file and parses it, discarding the returned load data.
    */
   public static void main(String[] args) throws Exception
   {
      KeyObjectParser ko = new KeyObjectParser();
      Dataset ds = ko.read(new File("C:\\Users\\sample.user\\Desktop\\e6de29af7f00000148afe7b4c4a6531e"));
      ko.parseKOSDataset(ds);
      
   }
   
   /**
    * Any failure, including a missing file, becomes an IllegalStateException that names the file
    * and keeps the original exception as its cause.
    */
   private Dataset read(File file)
   {
      DcmObjectFactory dof = DcmObjectFactory.getInstance();
      Dataset ds = dof.newDataset();
      try (FileInputStream fin = new FileInputStream(file))
      {
         // Reading stops at the pixel data, so it is never loaded.
         ds.readFile(fin, FileFormat.DICOM_FILE, Tags.PixelData);
      }
      catch (Exception e)
      {
         throw new IllegalStateException("Reading " + file + " failed", e);
      }
      return ds;
   }
   
   /**
    * Both parts are read independently from the same dataset.
    */
   public KeyObjectLoadData parseKOSDataset(Dataset ds) throws ParserConfigurationException
   {
      KeyObjectLoadData load_data = new KeyObjectLoadData();
      load_data.setKOSInformation(parseKOSInformation(ds));
      load_data.setLoadableImage(parseKOSImages(ds));
      return load_data;
   }
   
   private KeyObjectInformation parseKOSInformation(Dataset ds)
   {
      KeyObjectInformation information = new KeyObjectInformation();
      SpecificCharacterSet scs = ds.getSpecificCharacterSet();
      DcmElement seq = ds.get(Tags.ConceptNameCodeSequence);
      // The document title comes from the first item of the top-level concept name code sequence.
      information.setDocumentTitle(new DicomCodeDefinition(seq.getItem(0)));
      
      seq = ds.get(Tags.ContentSequence);
      // Each content item is classified by the code value of its first concept name code, and a
      // later item with the same code overwrites an earlier one.
      for (int i = 0 ; i < seq.vm(scs) ; i ++)
      {
         Dataset seq_ds = seq.getItem(i);
         DcmElement cnc_seq = seq_ds.get(Tags.ConceptNameCodeSequence);
         if (cnc_seq != null && !cnc_seq.isEmpty())
         {
            String code_value = cnc_seq.getItem(0).getString(Tags.CodeValue);
            // Code value 121008 selects the item whose person name becomes the user name, and
            // 113012 selects the item whose text value becomes the description; equals runs only
            // after the null check because an item may carry no code value.
            if (code_value != null && code_value.equals("121008"))
               information.setUserName(seq_ds.getString(Tags.PersonName));
            if (code_value != null && code_value.equals("113012"))
               information.setDescription(seq_ds.getString(Tags.TextValue));
         }
      }
      return information;
   }
   
   private LoadableImage[] parseKOSImages(Dataset ds) throws ParserConfigurationException
   {
      // Resetting the list here keeps images from an earlier call out of this result.
      images = new ArrayList<LoadableImage>();
      // This document serves only as a lookup index for this call, linking each instance UID to
      // its series and study elements.
      Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      
      Element root = document.createElement("dicom");
      document.appendChild(root);
      SpecificCharacterSet scs = ds.getSpecificCharacterSet();

      DcmElement seq = ds.get(Tags.CurrentRequestedProcedureEvidenceSequence);
      // Without an evidence sequence the content sequence is never read, so the result is an empty
      // array even if content items exist.
      if( seq == null )
          return images.toArray(new LoadableImage[0] );    
      
      for (int i = 0 ; i < seq.vm(scs) ; i ++)
      {
         Dataset current_requested_procedure_evidence = seq.getItem(i);
         Element study = document.createElement("study");
         study.setAttribute("id", current_requested_procedure_evidence.getString(Tags.StudyInstanceUID));
         root.appendChild(study);
         
         parseSeries(ds, current_requested_procedure_evidence, document, study);
      }
      // This must run after the loop, because createLoadableImage needs every instance element
      // already in the tree; an instance missing from the tree throws.
      parseContentSequence(ds, document);
      return images.toArray(new LoadableImage[] {});
   }
   
   private void parseSeries(Dataset dataset, Dataset current_requested_procedure_evidence, Document document, Element study)
   {
      SpecificCharacterSet scs = current_requested_procedure_evidence.getSpecificCharacterSet();
      DcmElement seq = current_requested_procedure_evidence.get(Tags.ReferencedSeriesSequence);
      
      if( seq == null )
          return;            
      
      for (int i = 0 ; i < seq.vm(scs) ; i ++)
      {
         Dataset referenced_series_seq = seq.getItem(i);
         Element series = document.createElement("series");
         // The AE title and modality stored here are what each LoadableImage of this series later
         // receives.
         series.setAttribute("id", referenced_series_seq.getString(Tags.SeriesInstanceUID));
         series.setAttribute("aet", referenced_series_seq.getString(Tags.RetrieveAETitle));
         series.setAttribute("modality", referenced_series_seq.getString(Tags.Modality));
         study.appendChild(series);
         
         parseInstances(dataset, referenced_series_seq, document, series);
      }
   }
   
   private void parseInstances(Dataset dataset, Dataset referenced_series_seq, Document document, Element series)
   {
      SpecificCharacterSet scs = referenced_series_seq.getSpecificCharacterSet();
      DcmElement seq = referenced_series_seq.get(Tags.ReferencedSOPSequence);
      
      if( seq == null )
          return;      
      
      for (int i = 0 ; i < seq.vm(scs) ; i ++)
      {
         Dataset referenced_sop_seq = seq.getItem(i);
         Element sop_instance = document.createElement("instance");
         // Only the instance UID is stored; series and study are reached later through the parent
         // elements.
         sop_instance.setAttribute("id", referenced_sop_seq.getString(Tags.ReferencedSOPInstanceUID));
         series.appendChild(sop_instance);
      }
   }
   
   private void parseContentSequence(Dataset dataset, Document document)
   {
      SpecificCharacterSet scs = dataset.getSpecificCharacterSet();
      DcmElement seq = dataset.get(Tags.ContentSequence);
      if( seq == null )
          return;      
      
      // Each content item yields at most one image, taken from the first entry of its referenced
      // SOP sequence.
      for (int i = 0 ; i < seq.vm(scs) ; i ++)
      {
         Dataset content_seq = seq.getItem(i);
         LoadableImage image = getLoadableImage(content_seq, document);
         if( image != null )
         {
            // Patient name, ID and birth date come from the top-level dataset, so every image gets
            // the same patient values.
            image.getDataset().putXX(Tags.PatientName, dataset.getString(Tags.PatientName));
            image.getDataset().putXX(Tags.PatientID, dataset.getString(Tags.PatientID));
            image.getDataset().putXX(Tags.PatientBirthDate, dataset.getString(Tags.PatientBirthDate));

            images.add(image);
         }
      }
   }
   
   private LoadableImage getLoadableImage(Dataset content_seq, Document document)
   {
      SpecificCharacterSet scs = content_seq.getSpecificCharacterSet();
      DcmElement seq = content_seq.get(Tags.ReferencedSOPSequence);
      if( seq == null )
          return null;

      // The loop returns on its first pass, so only item 0 is used, and an empty sequence falls
      // through to null.
      for (int i = 0 ; i < seq.vm(scs) ; i ++)
      {
         Dataset referenced_sop_seq = seq.getItem(i);
         return createLoadableImage(referenced_sop_seq, document);
      }
      return null;
   }
   
   private LoadableImage createLoadableImage(Dataset referenced_sop_seq, Document document)
   {
      // The referenced SOP class and instance UIDs become the SOP class and instance UIDs of the
      // new identifier dataset.
      Dataset ds = DcmObjectFactory.getInstance().newDataset();
      ds.putXX(Tags.SOPClassUID, referenced_sop_seq.getString(Tags.ReferencedSOPClassUID));
      ds.putXX(Tags.SOPInstanceUID, referenced_sop_seq.getString(Tags.ReferencedSOPInstanceUID));
      
      String frame_number = referenced_sop_seq.getString(Tags.ReferencedFrameNumber);
      
      Node instance = null;
      NodeList list = document.getElementsByTagName("instance");
      int length = list.getLength();
      // The loop does not stop at a match, so if the same instance UID sits under several series,
      // the last one in document order wins. For example, with matches under series A and then B,
      // the image gets series B and the study of B.
      for (int i = 0; i < length; i++)
      {
         String id = ((Element)list.item(i)).getAttribute("id");
         if( id != null && id.equals(referenced_sop_seq.getString(Tags.ReferencedSOPInstanceUID)) )
            instance = list.item(i);
      }

      // An instance referenced from the content but not listed in the evidence sequence aborts the
      // whole parse.
      if( instance == null )
         throw new IllegalStateException("No SOPInstance " + referenced_sop_seq.getString(Tags.ReferencedSOPInstanceUID) + " found!");
      
      // The tree is built as dicom, study, series, instance, so the parent is the series and its
      // parent is the study.
      Node series = instance.getParentNode();
      Node study = series.getParentNode();
      
      ds.putXX(Tags.SeriesInstanceUID, ((Element)series).getAttribute("id"));
      ds.putXX(Tags.StudyInstanceUID, ((Element)study).getAttribute("id"));
      
      // The frame number is passed through as the raw string and is null when the item has none.
      return new LoadableImage(ds, frame_number, ((Element)series).getAttribute("aet"), ((Element)series).getAttribute("modality"));
   }
}
