package com.melvitro.forward.send;

import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.forward.main.ForwardObj;

import config.AEData;

/**
 * Sends the storage commitment request of a CMT_FORWARD order. Not yet written: the forward queue issue that sends these orders fills it in.
 */
public class StgCmtScuSend {

	public StgCmtScuSend(Object socketFactory, ArchiveLogMessage log) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public void openForwardAssociation(AEData ae, Object connectSettings, ForwardObj obj, String called) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public void sendStgCmtOrder(ForwardObj obj) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public void closeAssoc() {
	}
}
