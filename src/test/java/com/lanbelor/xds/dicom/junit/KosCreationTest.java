/*
 * Builds key object documents from test DICOM objects with one shared KeyObjectCreator and writes
 * each to a file in the working directory under the name passed to write. The file-producing tests
 * check only that creation and writing succeed; the checks on content are left to the parser and
 * append tests that read these names. The remaining tests check an external dump of a written
 * file, how a SelectedDataset loads, clears and reloads its object, that building one from a File
 * leaves no descriptor open, and how a failing sync reader is reported.
 */
package com.lanbelor.xds.dicom.junit;

import com.lanbelor.junit.TestTools;
import com.lanbelor.xds.dicom.kos.KeyObjectCreator;
import com.lanbelor.xds.dicom.kos.dataobject.DicomCodeDefinition;
import com.lanbelor.xds.dicom.kos.dataobject.FlSyncReaderInfo;
import com.lanbelor.xds.dicom.kos.dataobject.KeyObjectCreationData;
import com.lanbelor.xds.dicom.kos.dataobject.KeyObjectInformation;
import com.lanbelor.xds.dicom.kos.dataobject.SelectedDataset;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import junit.framework.Assert;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmEncodeParam;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.dict.Tags;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Writes the key object files that KosAppendTest and KosParserTest read by name from the working
 * directory, so it has to run before them.
 */
public class KosCreationTest extends TestTools {

	/**
	 * Set once in setUpBeforeClass and reused by every test in the class, so no test builds its
	 * own creator.
	 */
	private static KeyObjectCreator creator = null;
	private static KeyObjectInformation information = null;
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		creator = new KeyObjectCreator();
		// KosParserTest.checkKosInformation asserts exactly these values on every file, so change
		// them together.
		information = new KeyObjectInformation(new DicomCodeDefinition( "DCM", "1.0", "113004", "For Teaching"), "Doe^John", "Key Object Test" );
	}
	
	@Test
	public void createAllMultiFramesKos() throws FileNotFoundException {

		// No frame number is given, so the whole object is referenced. The parser test expects
		// this as 16 frames numbered 1 to 16.
		KeyObjectCreationData data = new KeyObjectCreationData(information, new SelectedDataset[] { 
				new SelectedDataset(getInputStream( "testData/multiframe/MR-MONO2-8-16x-heart"), "JUNIT_ALL", "1.2.3.4.5" )
		} );

		// KosParserTest.parseAllMultiFramesKos reads this file by exactly this name.
		write(creator.create(data), "allMultiFramesKos" );
	}
	
	@Test
	public void createSelectedMultiFramesKos() throws FileNotFoundException {
		

		// Frame numbers are 1-based. The parser test and the selected-frame append tests depend on
		// this set of four.
		KeyObjectCreationData data = new KeyObjectCreationData(information, new SelectedDataset[] { 
				new SelectedDataset(getInputStream( "testData/multiframe/MR-MONO2-8-16x-heart"), 1, "JUNIT_SELECTED", "1.2.3.4.5" ),
				new SelectedDataset(getInputStream( "testData/multiframe/MR-MONO2-8-16x-heart"), 5, "JUNIT_SELECTED", "1.2.3.4.5" ),
				new SelectedDataset(getInputStream( "testData/multiframe/MR-MONO2-8-16x-heart"), 8, "JUNIT_SELECTED", "1.2.3.4.5" ),
				new SelectedDataset(getInputStream( "testData/multiframe/MR-MONO2-8-16x-heart"), 16, "JUNIT_SELECTED", "1.2.3.4.5" )
				
		} );

		// Read both by KosParserTest and as the existing file in the two multiframe append tests
		// of KosAppendTest.
		write(creator.create(data), "selectedMultiFramesKos" );
		
	}
	
	@Test
	public void createSingleImageKos() throws FileNotFoundException {
		
		// A single-frame image with no frame number, which the parser reports as frame -1.
		KeyObjectCreationData data = new KeyObjectCreationData(information, new SelectedDataset[] { 
				new SelectedDataset(getInputStream( "testData/image/1.2.410.200010.20050118043444.13909.1.0"), "JUNIT_SINGLE", "1.2.3.4.5" )
		} );
		// Base file for KosAppendTest.appendMultiImagesToSingleImageKos, where image 1.0 is
		// appended again and must not be counted twice.
		write(creator.create(data), "singleImageKos" );
	}
	
	@Test
	public void createMultiImageKos() throws FileNotFoundException {
		
		// Four single-frame images of one series, each reported with frame -1 and JUNIT_MULTI;
		// KosAppendTest.appendMultiImagesToMultiImageKos overlaps these only in 1.0.
		KeyObjectCreationData data = new KeyObjectCreationData(information, new SelectedDataset[] { 
				new SelectedDataset(getInputStream( "testData/image/1.2.410.200010.20050118043444.13909.1.0"), "JUNIT_MULTI", "1.2.3.4.5" ),
				new SelectedDataset(getInputStream( "testData/image/1.2.410.200010.20050118043444.13909.1.3"), "JUNIT_MULTI", "1.2.3.4.5" ),
				new SelectedDataset(getInputStream( "testData/image/1.2.410.200010.20050118043444.13909.1.5"), "JUNIT_MULTI", "1.2.3.4.5" ),
				new SelectedDataset(getInputStream( "testData/image/1.2.410.200010.20050118043444.13909.1.7"), "JUNIT_MULTI", "1.2.3.4.5" )
		}
		);
		write(creator.create(data),"multiImageKos" );
	}
	
	@Test
	public void create1SeriesImageKos() throws FileNotFoundException {
		
		// This becomes 1seriesImageKos, the base that KosAppendTest.append2SeriesImageKos appends
		// to.
		KeyObjectCreationData data = new KeyObjectCreationData(information, new SelectedDataset[] { 
				new SelectedDataset(getInputStream( "testData/2series/043T01CT200312042213147870.dcm"), "JUNIT_MULTI", "1.2.3.4.5" )
		}
		);
		write(creator.create(data),"1seriesImageKos" );
	}
	
	@Test
	public void createdKosIsReadWholeByDsrdump() throws Exception {
		write(creator.create(new KeyObjectCreationData(information, new SelectedDataset[] {
				new SelectedDataset(getInputStream( "testData/image/1.2.410.200010.20050118043444.13909.1.0"), "JUNIT_SINGLE", "1.2.3.4.5" ) })),
				"dsrdumpKos" );
		// Needs a dsrdump executable on the path; if it cannot be started, start throws and the
		// test errors. Merging stderr into stdout puts any error text into the assertion messages
		// below.
		Process dsrdump = new ProcessBuilder("dsrdump", "dsrdumpKos").redirectErrorStream(true).start();
		// The whole output is read before waitFor, so the process cannot stall on a full pipe
		// while the test waits for it.
		String out = new String(dsrdump.getInputStream().readAllBytes());
		// The captured output is the failure message, so a nonzero exit shows what dsrdump
		// printed.
		Assert.assertEquals(out, 0, dsrdump.waitFor());
		// The observer name comes from information, and IMAGE shows that the image reference was
		// dumped as well.
		Assert.assertTrue(out, out.contains("PNAME:(,,\"Person Observer Name\")=\"Doe^John\"") && out.contains("IMAGE"));
	}

	@Test
	public void selectedDatasetIsReadAgainAfterClear() throws FileNotFoundException {
		// One dataset is built from a stream and one from a File, so both ways of supplying the
		// object go through the same load, clear and reload cycle.
		SelectedDataset[] selected = {
				new SelectedDataset(getInputStream( "testData/image/1.2.410.200010.20050118043444.13909.1.0"), "JUNIT_SINGLE", "1.2.3.4.5" ),
				new SelectedDataset(new File( "test/testData/image/1.2.410.200010.20050118043444.13909.1.0"), "JUNIT_SINGLE", "1.2.3.4.5" ) };
		for (SelectedDataset dataset : selected) {
			dataset.getObjectDataset();
			// After the clear, the getObjectDataset call in the assertion has to read the source
			// again for the UID to match.
			dataset.clearObjectDataset();
			Assert.assertEquals("1.2.410.200010.20050118043444.13909.1.0", dataset.getObjectDataset().getString(Tags.SOPInstanceUID));
		}
	}

	@Test
	public void selectedFileIsOpenOnlyWhileRead() throws IOException {
		// Skips the test on systems without a per-process descriptor directory.
		Assume.assumeTrue(new File("/proc/self/fd").isDirectory());
		// Canonical form, so it can be compared with the resolved targets of the descriptor links
		// below.
		File image = new File("test/testData/image/1.2.410.200010.20050118043444.13909.1.0").getCanonicalFile();
		// Only constructed; the object is never requested, so after the constructor returns no
		// descriptor of this process may point at the image.
		new SelectedDataset(image, "JUNIT_SINGLE", "1.2.3.4.5");
		for (File fd : new File("/proc/self/fd").listFiles())
			Assert.assertFalse(image.equals(fd.getCanonicalFile()));
	}

	@Test
	public void failingSyncReaderIsReported() throws FileNotFoundException {
		FileNotFoundException missing = new FileNotFoundException("missing.dcm");
		// The reader throws the checked exception itself, so the test can check that
		// getObjectDataset wraps it in an IllegalStateException.
		SelectedDataset dataset = new SelectedDataset(-1, "JUNIT_SINGLE", "1.2.3.4.5", new FlSyncReaderInfo("holder", info -> { throw missing; }, null, "1.2.3"));
		try {
			dataset.getObjectDataset();
			Assert.fail();
		}
		catch (IllegalStateException e) {
			// assertSame requires the very exception the reader threw, not merely one of the same
			// type.
			Assert.assertSame(missing, e.getCause());
		}
	}

	/**
	 * Any failure is turned into an AssertionError, so a file that cannot be written fails the
	 * calling test. FileOutputStream replaces an existing file of the same name.
	 */
	private static void write(Dataset ds, String filename) {
		DcmObjectFactory dof = DcmObjectFactory.getInstance();
		try {
			// Explicit VR Little Endian
			ds.setFileMetaInfo( dof.newFileMetaInfo(ds, "1.2.840.10008.1.2.1") );
			BufferedOutputStream bos = new BufferedOutputStream( new FileOutputStream( filename ) );
			// The encoding is taken from the meta information set above, so the header and the
			// body declare the same transfer syntax.
			ds.writeFile( bos, DcmEncodeParam.valueOf( ds.getFileMetaInfo().getTransferSyntaxUID() ) );
			// Closing flushes the buffer; a file left unflushed would be incomplete for the tests
			// that read it later.
			bos.close();
		}
		catch (Exception ex) { throw new AssertionError(ex); }
	}

}
