package com.lanbelor.adapter.forward;

import com.lanbelor.adapter.config.SpiritHl7Forward;
import com.lanbelor.adapter.util.FQTimeLine;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.hl7.util.forwardQ.Hl7FQUtil;

import ca.uhn.hl7v2.parser.GenericParser;

/**
 * Sends an HL7_FW order to its HL7 forward: the order's data file, an HL7 message, goes unchanged
 * to the forward's receiver. A message the receiver rejects fails with FwExceptionNonBlocking.
 */
public class SpiritHl7AdapterFwNew {

	public SpiritHl7AdapterFwNew(SpiritHl7Forward fw, ArchiveLogMessage log, FQTimeLine timeLine, ForwardDto dto) throws Exception {
		if (fw == null)
			throw new Exception("no HL7 forward configured for destination " + dto.getDestination());
		Hl7FQUtil util = new Hl7FQUtil();
		util.sendMsg(new GenericParser().parse(util.getSend().readMessage(dto.getDataFile()).trim()), fw, null, null, log);
	}
}
