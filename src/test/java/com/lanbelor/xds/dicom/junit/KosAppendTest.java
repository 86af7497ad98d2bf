/*
 * Appends references to an existing key object selection document and writes each result as a
 * DICOM file in the working directory. The new references come either from newly selected DICOM
 * instances or from a second key object document. Each test loads an earlier document with read
 * and builds KeyObjectCreationData from the shared KeyObjectInformation and SelectedDataset
 * inputs. It passes both to the shared KeyObjectCreator and saves the output with write. Several
 * files written here, such as selectedMultiFramesToSelectedMultiFramesKos, are the inputs
 * KosParserTest parses, so those parse tests need these tests to have run first in the same
 * directory.
 */
package com.lanbelor.xds.dicom.junit;

import com.lanbelor.junit.TestTools;
import com.lanbelor.xds.dicom.kos.KeyObjectCreator;
import com.lanbelor.xds.dicom.kos.dataobject.DicomCodeDefinition;
import com.lanbelor.xds.dicom.kos.dataobject.KeyObjectCreationData;
import com.lanbelor.xds.dicom.kos.dataobject.KeyObjectInformation;
import com.lanbelor.xds.dicom.kos.dataobject.SelectedDataset;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import junit.framework.Assert;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmEncodeParam;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.data.FileFormat;
import org.dcm4che.dict.Tags;
import org.junit.BeforeClass;
import org.junit.Test;

public class KosAppendTest extends TestTools {

	/**
	 * Created once in setUpBeforeClass and reused by every test, so any state it keeps carries
	 * from one create or append call to the next.
	 */
	private static KeyObjectCreator creator = null;
	/**
	 * Document title code, user name and description for every appended reference; KosParserTest
	 * asserts these same values after parsing.
	 */
	private static KeyObjectInformation information = null;
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		creator = new KeyObjectCreator();
		information = new KeyObjectInformation(new DicomCodeDefinition( "DCM", "1.0", "113004", "For Teaching"), "Doe^John", "Key Object Test" );
	}
	
	@Test
	public void appendAllMultiFramesToSelectedMultiFramesKos() throws FileNotFoundException, ParserConfigurationException {
		String resource = "selectedMultiFramesKos";
		// The input document must already exist in the working directory.
		Dataset existing_kos = read(resource);
		
		// This SelectedDataset form carries no frame number; the parser test for the resulting
		// file expects all 16 frames, numbered 1 to 16.
		KeyObjectCreationData data = new KeyObjectCreationData(information, new SelectedDataset[] { new SelectedDataset(getInputStream( "testData/multiframe/MR-MONO2-8-16x-heart"), "JUNIT_ALL", "1.2.3.4.5" ) });
		
		write(creator.append(existing_kos, data), "allMultiFramesToSelectedMultiFramesKos" );

	}

	@Test
	public void appendSelectedMultiFramesToSelectedMultiFramesKos() throws FileNotFoundException, ParserConfigurationException {
		String resource = "selectedMultiFramesKos";
		Dataset existing_kos = read(resource);
		
		// The existing document already references frames 1, 5, 8 and 16, so frame 1 overlaps and
		// the parser test expects 7 distinct frames after the append, not 8.
		KeyObjectCreationData data = new KeyObjectCreationData(information, new SelectedDataset[] { 
				new SelectedDataset(getInputStream( "testData/multiframe/MR-MONO2-8-16x-heart"), 1, "JUNIT_SELECTED", "1.2.3.4.5" ),
				new SelectedDataset(getInputStream( "testData/multiframe/MR-MONO2-8-16x-heart"), 3, "JUNIT_SELECTED", "1.2.3.4.5" ),
				new SelectedDataset(getInputStream( "testData/multiframe/MR-MONO2-8-16x-heart"), 12, "JUNIT_SELECTED", "1.2.3.4.5" ),
				new SelectedDataset(getInputStream( "testData/multiframe/MR-MONO2-8-16x-heart"), 13, "JUNIT_SELECTED", "1.2.3.4.5" )
		}
		);
		
		write(creator.append(existing_kos, data), "selectedMultiFramesToSelectedMultiFramesKos" );

	}

	@Test
	public void appendMultiImagesToSingleImageKos() throws FileNotFoundException, ParserConfigurationException {
		String resource = "singleImageKos";
		Dataset existing_kos = read(resource);
		
		// Image .1.0 is the one the single-image document already holds, so the parser test
		// expects 4 entries, not 5.
		KeyObjectCreationData data = new KeyObjectCreationData(information, new SelectedDataset[] { 
				new SelectedDataset(getInputStream( "testData/image/1.2.410.200010.20050118043444.13909.1.0"), "JUNIT_MULTI", "1.2.3.4.5" ),
				new SelectedDataset(getInputStream( "testData/image/1.2.410.200010.20050118043444.13909.1.3"), "JUNIT_MULTI", "1.2.3.4.5" ),
				new SelectedDataset(getInputStream( "testData/image/1.2.410.200010.20050118043444.13909.1.5"), "JUNIT_MULTI", "1.2.3.4.5" ),
				new SelectedDataset(getInputStream( "testData/image/1.2.410.200010.20050118043444.13909.1.7"), "JUNIT_MULTI", "1.2.3.4.5" )
		}
		);
				
		write(creator.append(existing_kos, data), "multiImagesToSingleImageKos" );
	}
	
	@Test
	public void appendMultiImagesToMultiImageKos() throws FileNotFoundException, ParserConfigurationException {
		String resource = "multiImageKos";
		Dataset existing_kos = read(resource);
		
		// The existing document holds .1.0, .1.3, .1.5 and .1.7; only .1.0 overlaps, so the parser
		// test expects 7 entries.
		KeyObjectCreationData data = new KeyObjectCreationData(information, new SelectedDataset[] { 
				new SelectedDataset(getInputStream( "testData/image/1.2.410.200010.20050118043444.13909.1.0"), "JUNIT_MULTI", "1.2.3.4.5" ),
				new SelectedDataset(getInputStream( "testData/image/1.2.410.200010.20050118043444.13909.1.1"), "JUNIT_MULTI", "1.2.3.4.5" ),
				new SelectedDataset(getInputStream( "testData/image/1.2.410.200010.20050118043444.13909.1.2"), "JUNIT_MULTI", "1.2.3.4.5" ),
				new SelectedDataset(getInputStream( "testData/image/1.2.410.200010.20050118043444.13909.1.6"), "JUNIT_MULTI", "1.2.3.4.5" )
		}
		);
				
		write(creator.append(existing_kos, data), "multiImagesToMultiImageKos" );
	}
	
	@Test
	public void append2SeriesImageKos() throws FileNotFoundException, ParserConfigurationException {
		// Resolved against the working directory; if the directory does not exist, listFiles
		// returns null and the loop throws a NullPointerException.
		File[] f = new File("test/testData/2series").listFiles();
		List<SelectedDataset> sd = new ArrayList<SelectedDataset>();
		for (int i=0; i<f.length; i++) {
			sd.add(new SelectedDataset(new FileInputStream(f[i]), "JUNIT_MULTI", "1.2.3.4.5"));
		}
	
		// Builds a fresh document from every file in the directory and writes it so it can be read
		// back below as the second document of a document-to-document append.
		write(creator.create(
				new KeyObjectCreationData(new KeyObjectInformation(new DicomCodeDefinition( "DCM", "1.0", "113004", "For Teaching"), "Doe^John", "Key Object Test" ),
						sd.toArray(new SelectedDataset[0]))),
				"2seriesImageKos");

		// 1seriesImageKos must already exist in the working directory.
		Dataset existing_kos = read("1seriesImageKos");
		Dataset append_kos = read("2seriesImageKos");
		
		
		// This append overload takes a whole second document instead of selected datasets.
		write( creator.append(existing_kos, append_kos), "3seriesImageKos");
	
		// Read directly after the append, before any other call on the shared creator.
		Assert.assertEquals(true, creator.isModified());
	}
	
	@Test
	public void appendKosKeepsRetrieveLocationOfAddedSeries() throws FileNotFoundException, ParserConfigurationException {
		// Two documents from different files, each with its own called AE and retrieve location
		// UID.
		Dataset kos = creator.create(new KeyObjectCreationData(information, new SelectedDataset[] {
				new SelectedDataset(getInputStream( "testData/2series/043T01CT200312042213147870.dcm"), "AE_A", "1.2.3.4.5" ) }));
		Dataset other = creator.create(new KeyObjectCreationData(information, new SelectedDataset[] {
				new SelectedDataset(getInputStream( "testData/2series/043T02CT200312042213150210.dcm"), "AE_C", "1.2.3.77" ) }));
		// The assertion expects both series under the first study item of the evidence sequence.
		// The added document's series is expected second, at index 1, still carrying its own
		// retrieve location UID.
		Dataset study = creator.append(kos, other).get(Tags.CurrentRequestedProcedureEvidenceSequence).getItem(0);
		Assert.assertEquals("1.2.3.77", study.get(Tags.ReferencedSeriesSequence).getItem(1).getString(Tags.RetrieveLocationUID));
	}

	/**
	 * A file that is missing or cannot be read fails the test.
	 */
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
		catch (Exception e) { throw new AssertionError(e); }
		
		return ds;
	}

	private static void write(Dataset ds, String filename) {
		DcmObjectFactory dof = DcmObjectFactory.getInstance();
		try {
			// Explicit VR Little Endian
			ds.setFileMetaInfo( dof.newFileMetaInfo(ds, "1.2.840.10008.1.2.1") );
			BufferedOutputStream bos = new BufferedOutputStream( new FileOutputStream( filename ) );
			// The transfer syntax is read back from the meta information just set, so the body
			// encoding matches the file header; an existing file of that name is overwritten.
			ds.writeFile( bos, DcmEncodeParam.valueOf( ds.getFileMetaInfo().getTransferSyntaxUID() ) );
			bos.close();
		}
		catch (Exception ex) { throw new AssertionError(ex); }
	}

}
