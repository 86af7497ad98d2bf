package com.melvitro.forward.send.patch;

import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.forward.ForwardDto;

/**
 * Patch orders PATCH_CREA_RESEND_*. Not yet written: the forward queue issue that sends these orders fills it in.
 */
public class CreateResendOrdersPatch {

	public CreateResendOrdersPatch(ArchiveLogMessage log, ForwardDto dto) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 13");
	}
}
