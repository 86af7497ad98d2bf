package com.melvitro.hl7.util.forwardQ;

import com.melvitro.archive.log.ArchiveLogMessage;

import ca.uhn.hl7v2.model.Message;

/**
 * Reads and sends the HL7 messages of forward orders.
 */
public class Hl7FQUtil {

	/**
	 * Reads an HL7 message from a forward order's data file.
	 */
	public interface Hl7Send {
		String readMessage(byte[] data) throws Exception;
	}

	public Hl7Send getSend() {
		throw new UnsupportedOperationException("not yet: issue 13");
	}

	public void sendMsg(Message msg, SpiritHL7ConnectionCfg cfg, String calling, String sendingApp, ArchiveLogMessage log) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 13");
	}
}
