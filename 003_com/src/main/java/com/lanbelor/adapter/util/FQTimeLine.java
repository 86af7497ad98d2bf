package com.lanbelor.adapter.util;

import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.forward.ForwardDto;

/**
 * The time line of one forward order: when it was created and when its processing started.
 */
public class FQTimeLine {

	private final ForwardDto dto;
	private final ArchiveLogMessage log;
	private final long start = System.currentTimeMillis();

	public FQTimeLine(ForwardDto dto, ArchiveLogMessage log) throws Exception {
		this.dto = dto;
		this.log = log;
		log.addFine("FQTimeLine order created " + (start - dto.getCreationDateTime()) + ".ms ago");
	}
}
