package com.melvitro.forward.send;

import com.lanbelor.dicom.service.cfg.JallaTroSettings;
import com.lanbelor.dicom.service.util.DcmSrvSocketFac;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.forward.main.ForwardObj;

import config.AEData;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.Dimse;

/**
 * The DICOM association of a forward order sender to the destination AE, opened with the
 * sender's abstract syntaxes and the AE title the order's sender called as calling AE title.
 */
public abstract class ForwardAssoc {

	protected final ArchiveLogMessage log;
	protected DcmSrvSocketFac socketFac = new DcmSrvSocketFac();
	private ActiveAssociation assoc;

	protected ForwardAssoc(ArchiveLogMessage log) {
		this.log = log;
	}

	/**
	 * The abstract syntaxes to propose for the order.
	 */
	protected abstract String[] abstractSyntaxes() throws Exception;

	/**
	 * The abstract syntaxes for which this side proposes the SCP role.
	 */
	protected String[] scpRoles() {
		return new String[0];
	}

	public void openForwardAssociation(AEData ae, JallaTroSettings cs, ForwardObj obj, String called) throws Exception {
		assoc = ActiveAssociation.request(socketFac.createSocket(ae.getHostName(), ae.getPort(), false, cs.getTimeout()),
				ae.getAet(), called, abstractSyntaxes(), scpRoles());
		log.addInfo("association " + called + " -> " + ae.getAet() + "@" + ae.getHostName() + ":" + ae.getPort() + " opened");
	}

	/**
	 * Sends a request and checks that its response is a success or a warning.
	 * @param type the event or action type, or 0 for none
	 */
	protected void invoke(int commandField, String cuid, String iuid, int type, Dataset ds) throws Exception {
		Command rq = Command.newRequest(commandField, assoc.nextMessageID(), cuid, iuid, ds != null);
		if (type != 0)
			rq.putUS(commandField == Command.N_ACTION_RQ ? 0x00001008 : 0x00001002, type);
		int status = assoc.invoke(new Dimse(assoc.getPresContextID(cuid), rq, ds)).getCommand().getStatus();
		if (status != 0 && (status & 0xF000) != 0xB000)
			throw new Exception(String.format("DIMSE %04X of %s failed, status %04X", commandField, iuid, status));
	}

	public void closeAssoc() {
		if (assoc != null) {
			try {
				assoc.release();
			} catch (Exception e) {
				log.addError("association release", e);
			}
			assoc = null;
		}
	}
}
