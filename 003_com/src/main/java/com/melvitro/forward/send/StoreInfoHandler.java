package com.melvitro.forward.send;

/**
 * Tells of the instances a C-STORE order stored. Not yet written: the forward queue issue that sends these orders fills it in.
 */
public class StoreInfoHandler {

	public void startNotify() {
		throw new UnsupportedOperationException("not yet: issue 12");
	}
}
