package com.melvitro.forward.send;

import com.lanbelor.dicom.service.util.DcmSrvSocketFac;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.forward.main.ForwardObj;
import com.melvitro.util.Util;

import org.dcm4che.data.Command;

/**
 * Sends the storage commitment request of a CMT_FORWARD or MULTI_CMT_FORW order, its data file
 * (transaction UID and referenced SOP instances), by N-ACTION; the report goes to the AE title the
 * order's sender called.
 */
public class StgCmtScuSend extends ForwardAssoc {

	static final String STGCMT = "1.2.840.10008.1.20.1";

	public StgCmtScuSend(DcmSrvSocketFac socketFactory, ArchiveLogMessage log) throws Exception {
		super(log);
		socketFac = socketFactory;
	}

	protected String[] abstractSyntaxes() {
		return new String[] { STGCMT };
	}

	public void sendStgCmtOrder(ForwardObj obj) throws Exception {
		invoke(Command.N_ACTION_RQ, STGCMT, STGCMT + ".1", 1, new Util().byteAToDataset(obj.getDto().getDataFile()));
	}
}
