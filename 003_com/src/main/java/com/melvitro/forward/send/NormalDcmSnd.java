package com.melvitro.forward.send;

import com.melvitro.archive.config.forward.StoreForwardGroupCfg;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.forward.main.ForwardObj;

import config.AEData;

import org.dcm4che.data.Dataset;

/**
 * Sends one dataset by C-STORE. Not yet written: the forward queue issue that sends these orders fills it in.
 */
public class NormalDcmSnd {

	public NormalDcmSnd(StoreForwardGroupCfg cfg, AEData ae, ArchiveLogMessage log, String sopClassUid) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public void openForwardAssociation(AEData ae, Object connectSettings, ForwardObj obj, String called) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public void sendDcmObj(Dataset ds) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public void closeAssoc() {
	}
}
