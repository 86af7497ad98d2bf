package com.melvitro.forward.send;

import com.melvitro.archive.config.forward.StoreForwardGroupCfg;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.forward.main.ForwardObj;

/**
 * Sends the MPPS of an MPPS_FORWARD order. Not yet written: the forward queue issue that sends these orders fills it in.
 */
public class MppsSend {

	public MppsSend(StoreForwardGroupCfg cfg, ArchiveLogMessage log) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public void sendMppsOrder(ForwardObj obj) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public void closeAssoc() {
	}
}
