/*
 * Proposes only the one SOP class it is given and C-STOREs each dataset under it, using the
 * dataset's own instance UID. openForwardAssociation must run before sendDcmObj, and any status
 * other than success or warning throws.
 */
package com.melvitro.forward.send;

import com.melvitro.archive.config.forward.StoreForwardGroupCfg;
import com.melvitro.archive.log.ArchiveLogMessage;

import config.AEData;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.dict.Tags;

/**
 * Sends one dataset of the given SOP class by C-STORE.
 */
public class NormalDcmSnd extends ForwardAssoc {

	private final String sopClassUid;

	public NormalDcmSnd(StoreForwardGroupCfg cfg, AEData ae, ArchiveLogMessage log, String sopClassUid) throws Exception {
		super(log);
		this.sopClassUid = sopClassUid;
		// Swaps in the group's socket factory before any association opens.
		socketFac = cfg.getDcmSrvSocketFac();
	}

	protected String[] abstractSyntaxes() {
		return new String[] { sopClassUid };
	}

	public void sendDcmObj(Dataset ds) throws Exception {
		invoke(Command.C_STORE_RQ, sopClassUid, ds.getString(Tags.SOPInstanceUID), 0, ds);
	}
}
