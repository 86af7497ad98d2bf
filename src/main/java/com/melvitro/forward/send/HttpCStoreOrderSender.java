/*
 * Replaces the DICOM association with plain HTTP. Opening only remembers the AE host name as the
 * URL and the timeout from the connect settings, each stored file is POSTed there, and closing has
 * nothing to release. The static post is also used by the system report and file senders.
 */
package com.melvitro.forward.send;

import com.lanbelor.dicom.service.cfg.JallaTroSettings;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.forward.main.ForwardGroupHandle;
import com.melvitro.forward.main.ForwardObj;
import com.melvitro.forward.main.ForwardOrderInfo;

import config.AEData;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.dcm4che.data.Dataset;

/**
 * Sends the images of IMG_FORWARD orders to an AE whose host is an http URL: each file is POSTed
 * to it as application/dicom.
 */
public class HttpCStoreOrderSender extends CStoreOrderSend {

	private String url;
	private int timeout;

	public HttpCStoreOrderSender(ForwardOrderInfo info, ForwardGroupHandle orderGroup, ArchiveLogMessage log) throws Exception {
		super(info, orderGroup, log);
	}

	/**
	 * No socket is opened here, so a bad URL first fails at the first store.
	 */
	public void openForwardAssociation(AEData ae, JallaTroSettings cs, ForwardObj obj, String called) throws Exception {
		url = ae.getHostName();
		timeout = cs.getTimeout();
	}

	protected void store(byte[] data, Dataset ds) throws Exception {
		post(url, data, "application/dicom", timeout);
	}

	public void closeAssoc() {
	}

	/**
	 * POSTs the data; any answer but 200 fails.
	 */
	static void post(String url, byte[] data, String contentType, int timeout) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The same value bounds both connecting and reading, and 0 means no limit.
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = con.getOutputStream()) {
				out.write(data);
			}
			// Only exactly 200 passes, so 201 or 204 also throw.
			if (con.getResponseCode() != 200)
				throw new Exception("upload to " + url + " failed: " + con.getResponseCode() + " " + con.getResponseMessage());
		} finally {
			// Runs on success and on failure alike.
			con.disconnect();
		}
	}
}
