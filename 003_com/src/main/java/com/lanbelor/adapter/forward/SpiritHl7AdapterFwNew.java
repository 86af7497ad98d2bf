package com.lanbelor.adapter.forward;

import com.lanbelor.adapter.config.SpiritHl7Forward;
import com.lanbelor.adapter.util.FQTimeLine;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.forward.ForwardDto;

/**
 * Sends an HL7_FW order to its HL7 forward. Not yet written: the forward queue issue that sends these orders fills it in.
 */
public class SpiritHl7AdapterFwNew {

	public SpiritHl7AdapterFwNew(SpiritHl7Forward fw, ArchiveLogMessage log, FQTimeLine timeLine, ForwardDto dto) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 13");
	}
}
