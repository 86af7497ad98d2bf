// Stand-in for dcm4che 1.x's org.dcm4che.data.DcmEncodeParam: how a data set is encoded.
package org.dcm4che.data;

public class DcmEncodeParam
{
	final boolean explicitVR;

	private DcmEncodeParam(boolean explicitVR)
	{
		this.explicitVR = explicitVR;
	}

	/**
	 * @return implicit VR little endian for "1.2.840.10008.1.2", else explicit VR little endian
	 */
	public static DcmEncodeParam valueOf(String tsUID)
	{
		return new DcmEncodeParam(!DcmObject.IMPLICIT_VR_LE.equals(tsUID));
	}
}
