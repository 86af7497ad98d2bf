/*
 * Builds and extends DICOM Key Object Selection datasets. create copies patient and study
 * attributes from the first selection, fills the container header with title, observer name and
 * description, then feeds every selection through addSelected. Both append forms route new images
 * through addReference, which keeps the content sequence and the study/series/instance evidence
 * tree in step. appended records in modified whether anything was added and then renews the
 * instance UID. modified is per creator and overwritten by each append, so isModified must be read
 * right after the append it belongs to.
 */
package com.lanbelor.xds.dicom.kos;

import com.lanbelor.xds.dicom.kos.dataobject.DicomCodeDefinition;
import com.lanbelor.xds.dicom.kos.dataobject.KeyObjectCreationData;
import com.lanbelor.xds.dicom.kos.dataobject.KeyObjectInformation;
import com.lanbelor.xds.dicom.kos.dataobject.LoadableImage;
import com.lanbelor.xds.dicom.kos.dataobject.SelectedDataset;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmElement;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.dict.Tags;

/**
 * Builds Key Object Selection documents that reference selected images or frames, and appends
 * further references to existing ones. Each (instance, frame) pair is referenced once; a whole
 * multi-frame object is referenced frame by frame.
 */
public class KeyObjectCreator
{
   private static final String KOS_SOP_CLASS_UID = "1.2.840.10008.5.1.4.1.1.88.59";
   private static final int[] PATIENT_TAGS = { Tags.PatientName, Tags.PatientID, Tags.PatientBirthDate, Tags.PatientSex };
   private static final int[] STUDY_TAGS = { Tags.StudyInstanceUID, Tags.StudyDate, Tags.StudyTime, Tags.ReferringPhysicianName,
         Tags.StudyID, Tags.AccessionNumber };

   /**
    * Set only by appended; create leaves it unchanged.
    */
   private boolean modified = false;

   /**
    * Builds a key object in the study of the first selected dataset, with its patient (or the
    * first patient dataset) and the title, user name and description of the information.
    */
   public Dataset create(KeyObjectCreationData data)
   {
      // An empty selection array throws here; only this first selection supplies the patient and
      // study attributes.
      SelectedDataset first = data.getSelectedDatasets()[0];
      Dataset object = first.getObjectDataset();
      Dataset patient = first.getPatientDataset() != null ? first.getPatientDataset() : object;
      KeyObjectInformation information = data.getKOSInformation();
      Date now = new Date();

      Dataset kos = DcmObjectFactory.getInstance().newDataset();
      // The character set is copied only when the source object has one, since the names and study
      // strings below come from that object.
      if (object.getString(Tags.SpecificCharacterSet) != null)
         kos.putXX(Tags.SpecificCharacterSet, object.getString(Tags.SpecificCharacterSet));
      kos.putXX(Tags.SOPClassUID, KOS_SOP_CLASS_UID);
      kos.putXX(Tags.SOPInstanceUID, newUID());
      for (int tag : PATIENT_TAGS)
         kos.putXX(tag, patient.getString(tag));
      for (int tag : STUDY_TAGS)
         kos.putXX(tag, object.getString(tag));
      kos.putXX(Tags.Modality, "KO");
      kos.putXX(Tags.SeriesInstanceUID, newUID());
      kos.putXX(Tags.SeriesNumber, "1");
      kos.putSQ(Tags.ReferencedPerformedProcedureStepSequence);
      kos.putXX(Tags.Manufacturer, null);
      kos.putXX(Tags.InstanceNumber, "1");
      kos.putXX(Tags.ContentDate, new SimpleDateFormat("yyyyMMdd").format(now));
      kos.putXX(Tags.ContentTime, new SimpleDateFormat("HHmmss").format(now));
      kos.putXX(Tags.ValueType, "CONTAINER");
      putCode(kos, information.getDocumentTitle());
      kos.putXX(Tags.ContinuityOfContent, "SEPARATE");
      Dataset template = kos.putSQ(Tags.ContentTemplateSequence).addNewItem();
      template.putXX(Tags.MappingResource, "DCMR");
      template.putXX(Tags.TemplateIdentifier, "2010");

      // The content sequence starts with the observer and description items; addReference appends
      // the image references after them.
      DcmElement content = kos.putSQ(Tags.ContentSequence);
      Dataset observer = content.addNewItem();
      observer.putXX(Tags.RelationshipType, "HAS OBS CONTEXT");
      observer.putXX(Tags.ValueType, "PNAME");
      putCode(observer, new DicomCodeDefinition("DCM", null, "121008", "Person Observer Name"));
      observer.putXX(Tags.PersonName, information.getUserName());
      Dataset description = content.addNewItem();
      description.putXX(Tags.RelationshipType, "CONTAINS");
      description.putXX(Tags.ValueType, "TEXT");
      putCode(description, new DicomCodeDefinition("DCM", null, "113012", "Key Object Description"));
      description.putXX(Tags.TextValue, information.getDescription());
      kos.putSQ(Tags.CurrentRequestedProcedureEvidenceSequence);

      // Unlike append, create does not touch modified or renew the instance UID it has just
      // assigned.
      addSelected(kos, data.getSelectedDatasets());
      return kos;
   }

   /**
    * Adds the selected images and frames that the key object does not reference yet. A new key
    * object instance UID is given when something was added.
    */
   public Dataset append(Dataset kos, KeyObjectCreationData data)
   {
      return appended(kos, addSelected(kos, data.getSelectedDatasets()));
   }

   /**
    * Adds the references of another key object that this one does not hold yet.
    */
   public Dataset append(Dataset kos, Dataset kosToMerge) throws ParserConfigurationException
   {
      boolean added = false;
      // Each image of the merged object is re-added with its own frame, AE title and modality,
      // plus the retrieve location found in the merged object's evidence; |= keeps added true once
      // any reference was new.
      for (LoadableImage image : new KeyObjectParser().parseKOSDataset(kosToMerge).getLoadableImage())
         added |= addReference(kos, image.getDataset(), image.getFrameNumber(), image.getCalledAE(), image.getModality(),
               retrieveLocationUID(kosToMerge, image.getDataset()));
      return appended(kos, added);
   }

   /**
    * @return whether the last append added a reference
    */
   public boolean isModified()
   {
      return modified;
   }

   private Dataset appended(Dataset kos, boolean added)
   {
      // Overwritten on every append, so an append that adds nothing clears an earlier true.
      modified = added;
      if (added)
         kos.putXX(Tags.SOPInstanceUID, newUID());
      return kos;
   }

   private static boolean addSelected(Dataset kos, SelectedDataset[] selected)
   {
      boolean added = false;
      for (SelectedDataset dataset : selected)
      {
         Dataset object = dataset.getObjectDataset();
         String frames = object.getString(Tags.NumberOfFrames);
         // Frame -1 with a NumberOfFrames value means the whole multi-frame object: NumberOfFrames
         // "3" gives count 3, and frames 1, 2 and 3 are each referenced. Otherwise a single
         // reference is made.
         int count = dataset.getFrameNumber() == -1 && frames != null ? Integer.parseInt(frames) : 1;
         for (int frame = 1; frame <= count; frame++)
            added |= addReference(kos, object, count > 1 ? frame : dataset.getFrameNumber(), dataset.getAETitle(),
                  object.getString(Tags.Modality), dataset.getRetrieveLocationUID());
      }
      return added;
   }

   /**
    * References one instance, or one frame of it, in the content and the evidence, unless the
    * content already does. An instance of a series already in the evidence joins that series.
    */
   private static boolean addReference(Dataset kos, Dataset object, int frame, String aeTitle, String modality, String locationUID)
   {
      String instanceUID = object.getString(Tags.SOPInstanceUID);
      DcmElement content = sequence(kos, Tags.ContentSequence);
      // An existing content item for this instance with the same frame, where a missing
      // ReferencedFrameNumber counts as -1, means nothing is added and the evidence is left
      // untouched.
      for (int i = 0; i < content.vm(null); i++)
      {
         Dataset reference = sopReference(content.getItem(i), instanceUID);
         if (reference != null && frame == (reference.getString(Tags.ReferencedFrameNumber) == null ? -1
               : Integer.parseInt(reference.getString(Tags.ReferencedFrameNumber))))
            return false;
      }

      DcmElement evidence = sequence(kos, Tags.CurrentRequestedProcedureEvidenceSequence);
      // The evidence is a study, series, instance tree; each level is looked up by its UID and
      // created when missing.
      Dataset study = find(evidence, Tags.StudyInstanceUID, object.getString(Tags.StudyInstanceUID));
      if (study == null)
      {
         study = evidence.addNewItem();
         study.putXX(Tags.StudyInstanceUID, object.getString(Tags.StudyInstanceUID));
      }
      DcmElement seriesSequence = sequence(study, Tags.ReferencedSeriesSequence);
      Dataset series = find(seriesSequence, Tags.SeriesInstanceUID, object.getString(Tags.SeriesInstanceUID));
      // AE title, modality and location are set only when the series item is created, so later
      // instances of that series keep the first values.
      if (series == null)
      {
         series = seriesSequence.addNewItem();
         series.putXX(Tags.SeriesInstanceUID, object.getString(Tags.SeriesInstanceUID));
         series.putXX(Tags.RetrieveAETitle, aeTitle);
         series.putXX(Tags.Modality, modality);
         if (locationUID != null)
            series.putXX(Tags.RetrieveLocationUID, locationUID);
      }
      DcmElement instances = sequence(series, Tags.ReferencedSOPSequence);
      // An instance is listed once in the evidence even when several of its frames are referenced
      // in the content.
      if (find(instances, Tags.ReferencedSOPInstanceUID, instanceUID) == null)
         putSOP(instances.addNewItem(), object);

      Dataset image = content.addNewItem();
      image.putXX(Tags.RelationshipType, "CONTAINS");
      image.putXX(Tags.ValueType, "IMAGE");
      Dataset sop = putSOP(image.putSQ(Tags.ReferencedSOPSequence).addNewItem(), object);
      // Only positive frames get a ReferencedFrameNumber; -1 references the whole instance.
      if (frame > 0)
         sop.putXX(Tags.ReferencedFrameNumber, String.valueOf(frame));
      return true;
   }

   /**
    * @return the retrieve location UID of the series of the key object that holds the instance
    */
   private static String retrieveLocationUID(Dataset kos, Dataset object)
   {
      // Reads the evidence of the key object being merged, which is expected to list the image's
      // study and series.
      Dataset study = find(kos.get(Tags.CurrentRequestedProcedureEvidenceSequence), Tags.StudyInstanceUID, object.getString(Tags.StudyInstanceUID));
      Dataset series = find(study.get(Tags.ReferencedSeriesSequence), Tags.SeriesInstanceUID, object.getString(Tags.SeriesInstanceUID));
      return series.getString(Tags.RetrieveLocationUID);
   }

   private static Dataset putSOP(Dataset sop, Dataset object)
   {
      sop.putXX(Tags.ReferencedSOPClassUID, object.getString(Tags.SOPClassUID));
      sop.putXX(Tags.ReferencedSOPInstanceUID, object.getString(Tags.SOPInstanceUID));
      return sop;
   }

   /**
    * @return the first referenced SOP of a content item if it is the given instance, else null
    */
   private static Dataset sopReference(Dataset contentItem, String instanceUID)
   {
      DcmElement sops = contentItem.get(Tags.ReferencedSOPSequence);
      // Only the first referenced SOP of each content item is compared; items without a
      // ReferencedSOPSequence, such as the observer and description items, give null.
      Dataset sop = sops == null ? null : sops.getItem(0);
      return sop != null && instanceUID.equals(sop.getString(Tags.ReferencedSOPInstanceUID)) ? sop : null;
   }

   private static DcmElement sequence(Dataset ds, int tag)
   {
      return ds.get(tag) != null ? ds.get(tag) : ds.putSQ(tag);
   }

   private static Dataset find(DcmElement sequence, int tag, String uid)
   {
      // vm(null) is the item count; the first item whose tag equals uid wins, and uid must not be
      // null since equals is called on it.
      for (int i = 0; i < sequence.vm(null); i++)
         if (uid.equals(sequence.getItem(i).getString(tag)))
            return sequence.getItem(i);
      return null;
   }

   private static void putCode(Dataset ds, DicomCodeDefinition code)
   {
      Dataset item = ds.putSQ(Tags.ConceptNameCodeSequence).addNewItem();
      item.putXX(Tags.CodeValue, code.getCodeValue());
      item.putXX(Tags.CodingSchemeDesignator, code.getCodeSchema());
      if (code.getCodeVersion() != null)
         item.putXX(Tags.CodingSchemeVersion, code.getCodeVersion());
      item.putXX(Tags.CodeMeaning, code.getCodeMeaning());
   }

   private static String newUID()
   {
      // The 32 hex digits of a random UUID, without dashes, are read as one base-16 number and
      // written in decimal after the fixed prefix, giving a UID of only digits and dots.
      return "2.25." + new BigInteger(UUID.randomUUID().toString().replace("-", ""), 16);
   }
}
