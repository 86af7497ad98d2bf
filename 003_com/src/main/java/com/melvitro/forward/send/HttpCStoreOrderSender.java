package com.melvitro.forward.send;

import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.forward.main.ForwardGroupHandle;
import com.melvitro.forward.main.ForwardObj;
import com.melvitro.forward.main.ForwardOrderInfo;

import config.AEData;

/**
 * Sends the images of IMG_FORWARD orders to an http destination. Not yet written: the forward queue issue that sends these orders fills it in.
 */
public class HttpCStoreOrderSender {

	public HttpCStoreOrderSender(ForwardOrderInfo info, ForwardGroupHandle orderGroup, ArchiveLogMessage log) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public void openForwardAssociation(AEData ae, Object connectSettings, ForwardObj obj, String called) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public void sendCStoreOrder(ForwardObj obj) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public void closeAssoc() {
	}
}
