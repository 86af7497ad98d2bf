package com.melvitro.hl7.util.forwardQ;

import com.lanbelor.adapter.forward.FwExceptionNonBlocking;
import com.melvitro.archive.log.ArchiveLogMessage;

import java.nio.charset.StandardCharsets;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.Connection;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

/**
 * Reads and sends the HL7 messages of forward orders.
 */
public class Hl7FQUtil {

	private static final HapiContext CONTEXT = new DefaultHapiContext();

	public interface Hl7Send {
		String readMessage(byte[] data) throws Exception;
	}

	/**
	 * Reads the data file as ISO-8859-1 text whose line ends become segment separators (CR).
	 */
	public Hl7Send getSend() {
		return data -> new String(data, StandardCharsets.ISO_8859_1).replace("\r\n", "\r").replace('\n', '\r');
	}

	/**
	 * Sends the message over MLLP to the connection's host and port and waits for its ACK; the
	 * sending application (MSH-3) and facility (MSH-4) are set when given.
	 *
	 * @throws FwExceptionNonBlocking (ERROR_IGNORE) when the receiver rejects the message
	 */
	public void sendMsg(Message msg, SpiritHL7ConnectionCfg cfg, String calling, String sendingApp, ArchiveLogMessage log) throws Exception {
		Terser t = new Terser(msg);
		if (sendingApp != null)
			t.set("/MSH-3-1", sendingApp);
		if (calling != null)
			t.set("/MSH-4-1", calling);
		// A context (and so a connection hub) of its own, so that no other send shares and closes this
		// connection; it runs on the threads of CONTEXT.
		Connection c = new DefaultHapiContext(CONTEXT.getExecutorService()).newClient(cfg.getHost(), cfg.getPort(), false);
		try {
			log.addInfo("send HL7 " + t.get("/MSH-9-1") + "^" + t.get("/MSH-9-2") + " " + t.get("/MSH-10") + " to " + cfg.getHost() + ":" + cfg.getPort());
			Message ack = c.getInitiator().sendAndReceive(msg);
			String code = new Terser(ack).get("/MSA-1");
			if (!"AA".equals(code) && !"CA".equals(code))
				throw new FwExceptionNonBlocking("HL7 message rejected (" + code + "): " + reason(new Terser(ack)), "ERROR_IGNORE");
		} finally {
			c.close();
		}
	}

	/**
	 * The reason a rejecting ACK gives: ERR-8 (user message), ERR-3-9 (original text, where HAPI puts
	 * the exception's message), ERR-3-2 (error code text), else MSA-3.
	 */
	private static String reason(Terser ack) {
		for (String path : new String[] { "/ERR-8", "/ERR-3-9", "/ERR-3-2", "/MSA-3" })
			try {
				if (ack.get(path) != null)
					return ack.get(path);
			} catch (HL7Exception e) {
				// no such field in the ACK's version
			}
		return null;
	}
}
