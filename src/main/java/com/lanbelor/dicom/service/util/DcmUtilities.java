package com.lanbelor.dicom.service.util;

import com.lanbelor.dicom.service.scu.stgcmt.StgCmtItem;

import java.math.BigInteger;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmElement;
import org.dcm4che.dict.Tags;

/**
 * Keeps the pending storage commitment requests of this JVM by transaction UID.
 */
public class DcmUtilities
{
	private static final Map<String, MapStgCmtItems> pending = new ConcurrentHashMap<String, MapStgCmtItems>();

	/**
	 * Stores the items under a new transaction UID.
	 *
	 * @return the N-ACTION information: the transaction UID and the referenced SOP instances
	 */
	public static Dataset saveStgCmt(MapStgCmtItems items)
	{
		String transactionUID = "2.25." + new BigInteger(UUID.randomUUID().toString().replace("-", ""), 16);
		pending.put(transactionUID, items);
		Dataset ds = new Dataset();
		ds.putXX(0x00081195, transactionUID);
		DcmElement sequence = ds.putSQ(Tags.ReferencedSOPSequence);
		for (StgCmtItem item : items.values())
		{
			Dataset ref = sequence.addNewItem();
			ref.putXX(Tags.ReferencedSOPClassUID, item.getSopClassUID());
			ref.putXX(Tags.ReferencedSOPInstanceUID, item.getSopInstanceUID());
		}
		return ds;
	}

	/**
	 * @return the items of the transaction, or null if none are pending under it
	 */
	public static MapStgCmtItems getStoredScmData(String transactionUID)
	{
		return pending.get(transactionUID);
	}

	/**
	 * Marks the items of the report's referenced SOP sequence committed and those of its failed
	 * SOP sequence failed.
	 */
	public static void updateScmData(Dataset eventReport, MapStgCmtItems items)
	{
		for (int tag : new int[] { Tags.ReferencedSOPSequence, 0x00081198 })
		{
			DcmElement sequence = eventReport.get(tag);
			for (int i = 0; sequence != null && i < sequence.vm(null); i++)
			{
				Dataset ref = sequence.getItem(i);
				StgCmtItem item = items.get(ref.getString(Tags.ReferencedSOPInstanceUID));
				if (item != null && tag == Tags.ReferencedSOPSequence)
					item.setCommitted();
				else if (item != null)
					item.setFailed(ref.getString(0x00081197) == null ? 0 : Integer.parseInt(ref.getString(0x00081197)));
			}
		}
	}

	public static void removeStgCmtData(String transactionUID)
	{
		pending.remove(transactionUID);
	}
}
