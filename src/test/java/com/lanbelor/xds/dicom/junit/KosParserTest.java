/*
 * Reads key object selection documents from the working directory, several of them written by
 * KosAppendTest, and checks what KeyObjectParser.parseKOSDataset extracts from them. Each test
 * parses one file and runs checkKosInformation against the title, user name and description
 * KosAppendTest uses. It then checks how many LoadableImage entries come back and each entry's
 * study, series and SOP instance UIDs, frame number and called AE. In the merged and multi-entry
 * cases, frame numbers or SOP instance UIDs are passed with a list of allowed values to
 * assertObjectAtLeastOneOfEquals rather than compared by index. References to single-frame images
 * are expected to report frame number -1.
 */
package com.lanbelor.xds.dicom.junit;

import com.lanbelor.junit.TestTools;
import com.lanbelor.xds.dicom.kos.KeyObjectParser;
import com.lanbelor.xds.dicom.kos.dataobject.DicomCodeDefinition;
import com.lanbelor.xds.dicom.kos.dataobject.KeyObjectInformation;
import com.lanbelor.xds.dicom.kos.dataobject.KeyObjectLoadData;
import com.lanbelor.xds.dicom.kos.dataobject.LoadableImage;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.data.FileFormat;
import org.dcm4che.dict.Tags;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class KosParserTest extends TestTools {
	
	/**
	 * Created once before all tests and shared by them.
	 */
	private static KeyObjectParser parser = null;
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		parser = new KeyObjectParser();
	}

	@Test
	public void parseAllMultiFramesKos() throws ParserConfigurationException {
		String resource = "allMultiFramesKos";
		
		// read never throws; an unreadable file yields an empty Dataset, so the failure shows up
		// in the assertions that follow.
		KeyObjectLoadData data = parser.parseKOSDataset(read(resource));
		Assert.assertNotNull(data);

		checkKosInformation(data);
		
		LoadableImage[] images = data.getLoadableImage();
		Assert.assertNotNull(images);
		// One entry per frame of a single multi-frame object.
		Assert.assertEquals(16, images.length);
		
		for (int i=0; i<images.length; i++) {
			Assert.assertNotNull(images[i].getDataset());
			Assert.assertEquals("1.2.40.0.13.1.1.192.168.0.3.20060329134517921.32768", images[i].getDataset().getString(Tags.StudyInstanceUID));
			Assert.assertEquals("1.2.40.0.13.1.1.192.168.0.3.20060329134517921.32770", images[i].getDataset().getString(Tags.SeriesInstanceUID));
			Assert.assertEquals("999.999.2.19960619.163000.1.103", images[i].getDataset().getString(Tags.SOPInstanceUID));
			// Compared by index here: entry i must hold frame i+1, so frames are expected 1-based
			// and in ascending order.
			Assert.assertEquals(i+1, images[i].getFrameNumber());
			Assert.assertEquals("JUNIT_ALL", images[i].getCalledAE());
		}
	}
	
	@Test
	public void parseSelectedMultiFramesKos() throws ParserConfigurationException {
		String resource = "selectedMultiFramesKos";
		
		KeyObjectLoadData data = parser.parseKOSDataset(read(resource));
		Assert.assertNotNull(data);

		checkKosInformation(data);
		
		LoadableImage[] images = data.getLoadableImage();
		Assert.assertNotNull(images);
		Assert.assertEquals(4, images.length);
		
		// The frames this document references.
		Integer[] one_of = new Integer[] { 1, 5, 8, 16 };
		
		for (int i=0; i<images.length; i++) {
			Assert.assertNotNull(images[i].getDataset());
			Assert.assertEquals("1.2.40.0.13.1.1.192.168.0.3.20060329134517921.32768", images[i].getDataset().getString(Tags.StudyInstanceUID));
			Assert.assertEquals("1.2.40.0.13.1.1.192.168.0.3.20060329134517921.32770", images[i].getDataset().getString(Tags.SeriesInstanceUID));
			Assert.assertEquals("999.999.2.19960619.163000.1.103", images[i].getDataset().getString(Tags.SOPInstanceUID));
			Assert.assertTrue ( assertObjectAtLeastOneOfEquals(one_of, images[i].getFrameNumber()) );
			Assert.assertEquals("JUNIT_SELECTED", images[i].getCalledAE() );
		}
	}
	
	@Test
	public void parseAppendAllMultiFramesToSelectedMultiFramesKos() throws ParserConfigurationException {
		// Written by KosAppendTest.appendAllMultiFramesToSelectedMultiFramesKos.
		String resource = "allMultiFramesToSelectedMultiFramesKos";
		
		KeyObjectLoadData data = parser.parseKOSDataset(read(resource));
		Assert.assertNotNull(data);

		checkKosInformation(data);
		
		LoadableImage[] images = data.getLoadableImage();
		Assert.assertNotNull(images);
		// The existing frames 1, 5, 8 and 16 plus all 16 appended frames merge to 16 entries with
		// no duplicates.
		Assert.assertEquals(16, images.length);
		
		Integer[] one_of = new Integer[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };
		
		for (int i=0; i<images.length; i++) {
			Assert.assertNotNull(images[i].getDataset());
			Assert.assertEquals("1.2.40.0.13.1.1.192.168.0.3.20060329134517921.32768", images[i].getDataset().getString(Tags.StudyInstanceUID));
			Assert.assertEquals("1.2.40.0.13.1.1.192.168.0.3.20060329134517921.32770", images[i].getDataset().getString(Tags.SeriesInstanceUID));
			Assert.assertEquals("999.999.2.19960619.163000.1.103", images[i].getDataset().getString(Tags.SOPInstanceUID));
			Assert.assertTrue ( assertObjectAtLeastOneOfEquals(one_of, images[i].getFrameNumber()) );
			// Every entry is expected to report JUNIT_SELECTED, the AE of the existing document,
			// even though the appended frames were given JUNIT_ALL.
			Assert.assertEquals("JUNIT_SELECTED", images[i].getCalledAE() );
		}
	}
	
	@Test
	public void parseAppendSelectedMultiFramesToSelectedMultiFramesKos() throws ParserConfigurationException {
		String resource = "selectedMultiFramesToSelectedMultiFramesKos";
		
		KeyObjectLoadData data = parser.parseKOSDataset(read(resource));
		Assert.assertNotNull(data);

		checkKosInformation(data);
		
		LoadableImage[] images = data.getLoadableImage();
		Assert.assertNotNull(images);
		// The existing frames {1, 5, 8, 16} merged with the appended {1, 3, 12, 13} give the 7
		// distinct frames listed below.
		Assert.assertEquals(7, images.length);
		
		Integer[] one_of = new Integer[] { 1, 3, 5, 8, 12, 13, 16 };
		
		for (int i=0; i<images.length; i++) {
			Assert.assertNotNull(images[i].getDataset());
			Assert.assertEquals("1.2.40.0.13.1.1.192.168.0.3.20060329134517921.32768", images[i].getDataset().getString(Tags.StudyInstanceUID));
			Assert.assertEquals("1.2.40.0.13.1.1.192.168.0.3.20060329134517921.32770", images[i].getDataset().getString(Tags.SeriesInstanceUID));
			Assert.assertEquals("999.999.2.19960619.163000.1.103", images[i].getDataset().getString(Tags.SOPInstanceUID));
			Assert.assertTrue ( assertObjectAtLeastOneOfEquals(one_of, images[i].getFrameNumber()) );
			Assert.assertEquals("JUNIT_SELECTED", images[i].getCalledAE() );
		}
	}
	
	/**
	 * Asserts the same literal values KosAppendTest passes to KeyObjectInformation, so the two
	 * must be changed together.
	 */
	private void checkKosInformation(KeyObjectLoadData data) {
		KeyObjectInformation info = data.getKOSInformation();
		
		Assert.assertNotNull(info);
		Assert.assertEquals("Key Object Test", info.getDescription());
		Assert.assertEquals("Doe^John", info.getUserName());
		
		// Compared field by field in the order KosAppendTest passes them to the
		// DicomCodeDefinition constructor: schema, version, value, meaning.
		DicomCodeDefinition code = info.getDocumentTitle();
		Assert.assertNotNull(code);
		Assert.assertEquals("DCM", code.getCodeSchema());
		Assert.assertEquals("1.0", code.getCodeVersion());
		Assert.assertEquals("113004", code.getCodeValue());
		Assert.assertEquals("For Teaching", code.getCodeMeaning());
	}
	
	@Test
	public void parseSingleImageKos() throws ParserConfigurationException {
		String resource = "singleImageKos";
		
		KeyObjectLoadData data = parser.parseKOSDataset(read(resource));
		Assert.assertNotNull(data);

		checkKosInformation(data);
		
		LoadableImage[] images = data.getLoadableImage();
		Assert.assertNotNull(images);
		// This document references exactly one single-frame instance.
		Assert.assertEquals(1, images.length);
		
		Assert.assertNotNull(images[0].getDataset());
		Assert.assertEquals("1.2.410.200010.20050118043444.13909", images[0].getDataset().getString(Tags.StudyInstanceUID));
		Assert.assertEquals("1.2.410.200010.20050118043444.13909.1", images[0].getDataset().getString(Tags.SeriesInstanceUID));
		Assert.assertEquals("1.2.410.200010.20050118043444.13909.1.0", images[0].getDataset().getString(Tags.SOPInstanceUID));
		// -1 marks a reference that carries no frame number.
		Assert.assertEquals(-1, images[0].getFrameNumber());
		Assert.assertEquals("JUNIT_SINGLE", images[0].getCalledAE() );

	}
	
	@Test
	public void parseMultiImageKos() throws ParserConfigurationException {
		String resource = "multiImageKos";
		
		KeyObjectLoadData data = parser.parseKOSDataset(read(resource));
		Assert.assertNotNull(data);

		checkKosInformation(data);
		
		LoadableImage[] images = data.getLoadableImage();
		Assert.assertNotNull(images);
		// Four distinct single-frame instances from one series.
		Assert.assertEquals(4, images.length);
		
		String[] one_of = new String[] { "1.2.410.200010.20050118043444.13909.1.0", 
				"1.2.410.200010.20050118043444.13909.1.3",
				"1.2.410.200010.20050118043444.13909.1.5",
				"1.2.410.200010.20050118043444.13909.1.7",
		};
		
		for (int i=0; i<images.length; i++) {
			Assert.assertNotNull(images[i].getDataset());
			Assert.assertEquals("1.2.410.200010.20050118043444.13909", images[i].getDataset().getString(Tags.StudyInstanceUID));
			Assert.assertEquals("1.2.410.200010.20050118043444.13909.1", images[i].getDataset().getString(Tags.SeriesInstanceUID));
			Assert.assertTrue ( assertObjectAtLeastOneOfEquals(one_of, images[i].getDataset().getString(Tags.SOPInstanceUID)) );
			Assert.assertEquals(-1, images[i].getFrameNumber());
			Assert.assertEquals("JUNIT_MULTI", images[i].getCalledAE() );
		}
	}
	
	@Test
	public void parseAppendMultiImagesToSingleImageKos() throws ParserConfigurationException {
		String resource = "multiImagesToSingleImageKos";
		
		KeyObjectLoadData data = parser.parseKOSDataset(read(resource));
		Assert.assertNotNull(data);

		checkKosInformation(data);
		
		LoadableImage[] images = data.getLoadableImage();
		Assert.assertNotNull(images);
		// The appended .1.0 matches the existing entry, leaving 4 distinct instances.
		Assert.assertEquals(4, images.length);
		
		String[] one_of = new String[] { "1.2.410.200010.20050118043444.13909.1.0", 
				"1.2.410.200010.20050118043444.13909.1.3",
				"1.2.410.200010.20050118043444.13909.1.5",
				"1.2.410.200010.20050118043444.13909.1.7",
		};
		
		for (int i=0; i<images.length; i++) {
			Assert.assertNotNull(images[i].getDataset());
			Assert.assertEquals("1.2.410.200010.20050118043444.13909", images[i].getDataset().getString(Tags.StudyInstanceUID));
			Assert.assertEquals("1.2.410.200010.20050118043444.13909.1", images[i].getDataset().getString(Tags.SeriesInstanceUID));
			Assert.assertTrue ( assertObjectAtLeastOneOfEquals(one_of, images[i].getDataset().getString(Tags.SOPInstanceUID)) );
			Assert.assertEquals(-1, images[i].getFrameNumber());
			// All four are expected to report JUNIT_SINGLE, the existing document's AE, even
			// though the appended instances were given JUNIT_MULTI.
			Assert.assertEquals("JUNIT_SINGLE", images[i].getCalledAE() );
		}
	}
	
	@Test
	public void parseAppendMultiImagesToMultiImageKos() throws ParserConfigurationException {
		String resource = "multiImagesToMultiImageKos";
		
		KeyObjectLoadData data = parser.parseKOSDataset(read(resource));
		Assert.assertNotNull(data);

		checkKosInformation(data);
		
		LoadableImage[] images = data.getLoadableImage();
		Assert.assertNotNull(images);
		// The existing .1.0, .1.3, .1.5 and .1.7 plus the appended .1.0, .1.1, .1.2 and .1.6 share
		// only .1.0, giving 7.
		Assert.assertEquals(7, images.length);
		
		String[] one_of = new String[] { "1.2.410.200010.20050118043444.13909.1.0", "1.2.410.200010.20050118043444.13909.1.1", "1.2.410.200010.20050118043444.13909.1.2", 
				"1.2.410.200010.20050118043444.13909.1.3",
				"1.2.410.200010.20050118043444.13909.1.5",
				"1.2.410.200010.20050118043444.13909.1.6",
				"1.2.410.200010.20050118043444.13909.1.7",
		};
		
		for (int i=0; i<images.length; i++) {
			Assert.assertNotNull(images[i].getDataset());
			Assert.assertEquals("1.2.410.200010.20050118043444.13909", images[i].getDataset().getString(Tags.StudyInstanceUID));
			Assert.assertEquals("1.2.410.200010.20050118043444.13909.1", images[i].getDataset().getString(Tags.SeriesInstanceUID));
			Assert.assertTrue ( assertObjectAtLeastOneOfEquals(one_of, images[i].getDataset().getString(Tags.SOPInstanceUID)) );
			Assert.assertEquals(-1, images[i].getFrameNumber());
			// Both the existing and appended references use JUNIT_MULTI, so every entry is
			// expected to report it.
			Assert.assertEquals("JUNIT_MULTI", images[i].getCalledAE() );
		}
	}
	
	private static Dataset read(String filename) {

		DcmObjectFactory dof = DcmObjectFactory.getInstance();
		Dataset ds = dof.newDataset();		
		try {
			File f = new File(filename);
			FileInputStream fin = new FileInputStream( f );
			// Parsing stops at the Pixel Data tag, so only the attributes before it are loaded.
			ds.readFile(fin, FileFormat.DICOM_FILE, Tags.PixelData);
			fin.close();
		}
		catch (Exception e) { e.printStackTrace(); }
		
		return ds;
	}

}
