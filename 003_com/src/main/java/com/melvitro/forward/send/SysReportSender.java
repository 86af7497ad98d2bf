package com.melvitro.forward.send;

import com.melvitro.forward.main.ForwardObj;

/**
 * Sends system reports and configurations to the parent or master node. Not yet written: the forward queue issue that sends these orders fills it in.
 */
public class SysReportSender {

	public void sendSysCfg(ForwardObj obj, String type) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 13");
	}

	public void sendSysReport(ForwardObj obj) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 13");
	}
}
