// Stand-in for dcm4che 1.x's org.dcm4che.data.FileMetaInfo: group 0002 of a DICOM file.
package org.dcm4che.data;

public class FileMetaInfo extends DcmObject
{
	public String getTransferSyntaxUID()
	{
		return getString(0x00020010);
	}
}
