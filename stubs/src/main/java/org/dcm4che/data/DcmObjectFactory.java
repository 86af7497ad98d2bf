// Stand-in for dcm4che 1.x's org.dcm4che.data.DcmObjectFactory: creates data sets and file meta information.
package org.dcm4che.data;

public class DcmObjectFactory
{
	private static final DcmObjectFactory INSTANCE = new DcmObjectFactory();
	private static final String IMPLEMENTATION_CLASS_UID = "2.25.326073907819257979378416413392870647601";

	private DcmObjectFactory()
	{
	}

	public static DcmObjectFactory getInstance()
	{
		return INSTANCE;
	}

	public Dataset newDataset()
	{
		return new Dataset();
	}

	/**
	 * File meta information for the data set's SOP class and instance, in the given transfer syntax.
	 */
	public FileMetaInfo newFileMetaInfo(Dataset ds, String tsUID)
	{
		FileMetaInfo fmi = new FileMetaInfo();
		fmi.put(new DcmElement(0x00020001, "OB", null, new byte[] { 0, 1 }, null));
		fmi.putXX(0x00020002, ds.getString(0x00080016));
		fmi.putXX(0x00020003, ds.getString(0x00080018));
		fmi.putXX(0x00020010, tsUID);
		fmi.putXX(0x00020012, IMPLEMENTATION_CLASS_UID);
		fmi.putXX(0x00020013, "DCM4CHE1_STANDIN");
		return fmi;
	}
}
