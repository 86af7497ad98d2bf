package com.melvitro.archive.dicom.service.storescp.holders;

import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.base.connect.DtoConnect;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.dto.forward.ForwardDtoHandle;
import com.melvitro.forward.main.ForwardManag;
import com.melvitro.forward.ordermanag.ForwardHandle;

import java.util.Vector;

/**
 * Writes what the store SCP collects to the database: forward orders are stored, and their groups
 * woken.
 */
public class DbFlushHolder {

	private static int flCount = 0;

	/**
	 * Counts the entries announced for the next flush.
	 */
	public static synchronized void increaseFLCount(int cnt, ArchiveLogMessage log, Object caller) {
		flCount += cnt;
		log.addFine("DbFlushHolder count :" + flCount);
	}

	public static void addForwardDto(ForwardHandle handle, Object caller) throws Exception {
		Vector vec = new Vector();
		vec.add(new ForwardDtoHandle());
		try (DtoConnect connect = new DtoConnect()) {
			connect.create();
			for (Object dto : handle.getDtos())
				connect.insert((ForwardDto) dto, vec);
		} finally {
			synchronized (DbFlushHolder.class) {
				flCount -= handle.getDtos().size();
			}
		}
		for (Object dto : handle.getDtos())
			ForwardManag.getInstance().notify(((ForwardDto) dto).getForwardGroup());
	}
}
