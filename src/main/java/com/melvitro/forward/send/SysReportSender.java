package com.melvitro.forward.send;

import com.melvitro.forward.main.ForwardObj;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Sends system reports and configurations to the parent or master node at the order's destination
 * (an http URL): a report (SYS_REPORT_FW) or this node's configuration (SYS_CFG_FW_TO_PARENT), the
 * order's data file, is POSTed there; SYS_CFG_FW_FROM_PARENT and SYS_CFG_FW_FROM_MASTER GET the
 * node's configuration there, properties text that becomes this node's settings.
 */
public class SysReportSender {

	public void sendSysCfg(ForwardObj obj, String type) throws Exception {
		if ("SYS_CFG_FW_TO_PARENT".equals(type)) {
			post(obj);
			return;
		}
		HttpURLConnection con = (HttpURLConnection) new URL(obj.getDto().getDestination()).openConnection();
		Properties cfg = new Properties();
		if (con.getResponseCode() != 200)
			throw new Exception(type + " to " + con.getURL() + ": HTTP " + con.getResponseCode() + " " + con.getResponseMessage());
		try (InputStream in = con.getInputStream()) {
			cfg.load(new StringReader(new String(in.readAllBytes(), "UTF-8")));
		}
		for (String name : cfg.stringPropertyNames())
			System.setProperty(name, cfg.getProperty(name));
		obj.getLog().addInfo(type + ": " + cfg.size() + " settings from " + obj.getDto().getDestination());
	}

	public void sendSysReport(ForwardObj obj) throws Exception {
		post(obj);
	}

	private void post(ForwardObj obj) throws Exception {
		byte[] data = obj.getDto().getDataFile();
		HttpCStoreOrderSender.post(obj.getDto().getDestination(), data == null ? new byte[0] : data, "application/octet-stream", 0);
	}
}
