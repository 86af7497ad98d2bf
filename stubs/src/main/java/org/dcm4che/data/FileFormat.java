// Stand-in for dcm4che 1.x's org.dcm4che.data.FileFormat: the layout of a file to read.
package org.dcm4che.data;

public final class FileFormat
{
	/** DICOM Part 10: preamble, "DICM", file meta information, then the data set. */
	public static final FileFormat DICOM_FILE = new FileFormat();

	private FileFormat()
	{
	}
}
