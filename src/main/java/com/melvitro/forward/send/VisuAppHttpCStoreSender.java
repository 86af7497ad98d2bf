package com.melvitro.forward.send;

import com.lanbelor.dicom.service.cfg.JallaTroSettings;
import com.melvitro.forward.main.ForwardGroupHandle;
import com.melvitro.forward.main.ForwardObj;

import config.AEData;

/**
 * Sends the file of an IMG_FILE_FORWARD order to an AE whose host is an http URL.
 */
public class VisuAppHttpCStoreSender {

	private final ForwardObj obj;

	public VisuAppHttpCStoreSender(ForwardObj obj, ForwardGroupHandle orderGroup) throws Exception {
		this.obj = obj;
	}

	public void sendViaHttp(AEData ae) throws Exception {
		HttpCStoreOrderSender.post(ae.getHostName(), obj.getDto().getDataFile(), "application/dicom", new JallaTroSettings().getTimeout());
	}
}
