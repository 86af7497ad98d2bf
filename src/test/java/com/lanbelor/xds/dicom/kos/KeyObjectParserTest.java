/*
 * Builds a key object for one test image with KeyObjectCreator, alters a referenced instance UID
 * in its content and expects parseKOSDataset to throw IllegalStateException.
 */
package com.lanbelor.xds.dicom.kos;

import com.lanbelor.junit.TestTools;
import com.lanbelor.xds.dicom.kos.dataobject.DicomCodeDefinition;
import com.lanbelor.xds.dicom.kos.dataobject.KeyObjectCreationData;
import com.lanbelor.xds.dicom.kos.dataobject.KeyObjectInformation;
import com.lanbelor.xds.dicom.kos.dataobject.SelectedDataset;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmElement;
import org.dcm4che.dict.Tags;
import org.junit.Test;

public class KeyObjectParserTest extends TestTools
{
   @Test(expected = IllegalStateException.class)
   public void contentInstanceMissingFromEvidence() throws Exception
   {
      Dataset kos = new KeyObjectCreator().create(new KeyObjectCreationData(
            new KeyObjectInformation(new DicomCodeDefinition("DCM", null, "113000", "Of Interest"), "Doe^John", "Missing"),
            new SelectedDataset[] { new SelectedDataset(getInputStream("testData/image/1.2.410.200010.20050118043444.13909.1.0"), "AE", "1.2.3") }));
      DcmElement content = kos.get(Tags.ContentSequence);
      content.getItem(content.vm(null) - 1).get(Tags.ReferencedSOPSequence).getItem(0).putXX(Tags.ReferencedSOPInstanceUID, "1.2.3.4");
      new KeyObjectParser().parseKOSDataset(kos);
   }
}
