/*
 * Parses a byte array holding a complete DICOM file into a new dcm4che Dataset by reading it
 * through an in-memory stream.
 */
package com.melvitro.util;

import java.io.ByteArrayInputStream;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.data.FileFormat;

public class Util {

	public Dataset byteAToDataset(byte[] data) throws Exception {
		Dataset ds = DcmObjectFactory.getInstance().newDataset();
		ds.readFile(new ByteArrayInputStream(data), FileFormat.DICOM_FILE, -1);
		return ds;
	}
}
