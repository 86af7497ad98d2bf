package com.melvitro.forward.send.patch;

import com.melvitro.forward.main.ForwardObj;

/**
 * Patch order PATCH_ADD_XDS_IDS. Not yet written: the forward queue issue that sends these orders fills it in.
 */
public class AddXdsIDToAllPats {

	public AddXdsIDToAllPats(ForwardObj obj) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 13");
	}
}
