package com.lanbelor.adapter.util;

import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.forward.ForwardDto;

/**
 * The time line of one forward order: it logs how long before its processing the order was created.
 */
public class FQTimeLine {

	public FQTimeLine(ForwardDto dto, ArchiveLogMessage log) throws Exception {
		log.addFine("FQTimeLine order created " + (System.currentTimeMillis() - dto.getCreationDateTime()) + ".ms ago");
	}
}
