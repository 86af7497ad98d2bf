package com.melvitro.forward.send;

import com.melvitro.archive.config.forward.StoreForwardGroupCfg;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.forward.main.ForwardObj;

import config.AEData;

/**
 * Sends storage commitment results. Not yet written: the forward queue issue that sends these orders fills it in.
 */
public class StgCmtScpReslutSend {

	public StgCmtScpReslutSend(ForwardObj obj, Object socketFactory, ArchiveLogMessage log) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public boolean initMultiStgCmtOrder(ForwardOrderSender sender) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public void handleForwardedMultiStgCmtOrder(ForwardOrderSender sender) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public void handleNormalOrder(StoreForwardGroupCfg cfg) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public void handleForwardedOrder() throws Exception {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public void openForwardAssociation(AEData ae, Object connectSettings, ForwardObj obj, String called) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public void closeAssoc() {
	}
}
