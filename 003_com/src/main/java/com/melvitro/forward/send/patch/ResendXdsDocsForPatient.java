package com.melvitro.forward.send.patch;

import com.melvitro.forward.main.ForwardObj;

/**
 * Patch order PATCH_RESEND_XDS_DOCS. Not yet written: the forward queue issue that sends these orders fills it in.
 */
public class ResendXdsDocsForPatient {

	public ResendXdsDocsForPatient(ForwardObj obj) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 13");
	}
}
