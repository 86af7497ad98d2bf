package com.melvitro.forward.send;

import com.melvitro.archive.config.forward.StoreForwardGroupCfg;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.forward.main.ForwardObj;

import org.dcm4che.data.Dataset;

/**
 * Sends instance availability notifications. Not yet written: the forward queue issue that sends these orders fills it in.
 */
public class ScnIanSend {

	public ScnIanSend(StoreForwardGroupCfg cfg, ArchiveLogMessage log) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public void sendScnIan(Dataset ds, ForwardObj obj, String called, String calling, Object a, Object b) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public void sendScnIanOrder(ForwardObj obj) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 12");
	}
}
