package com.melvitro.forward.send;

import com.melvitro.forward.main.ForwardGroupHandle;
import com.melvitro.forward.main.ForwardObj;

import config.AEData;

/**
 * Sends the file of an IMG_FILE_FORWARD order by C-STORE. Not yet written: the forward queue issue that sends these orders fills it in.
 */
public class CStoreFileOrderSend {

	public CStoreFileOrderSend(ForwardObj obj, ForwardGroupHandle orderGroup) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public void openForwardAssociation(AEData ae, Object connectSettings, ForwardObj obj, String called) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public void sendCStoreOrder() throws Exception {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public StoreInfoHandler getStoreInfoHandler() {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public void closeAssoc() {
	}
}
