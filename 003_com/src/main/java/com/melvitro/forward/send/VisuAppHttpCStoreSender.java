package com.melvitro.forward.send;

import com.melvitro.forward.main.ForwardGroupHandle;
import com.melvitro.forward.main.ForwardObj;

import config.AEData;

/**
 * Sends the file of an IMG_FILE_FORWARD order to an http destination. Not yet written: the forward queue issue that sends these orders fills it in.
 */
public class VisuAppHttpCStoreSender {

	public VisuAppHttpCStoreSender(ForwardObj obj, ForwardGroupHandle orderGroup) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public void sendViaHttp(AEData ae) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 12");
	}
}
