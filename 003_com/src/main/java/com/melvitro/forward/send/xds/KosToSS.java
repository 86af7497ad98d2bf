package com.melvitro.forward.send.xds;

import com.lanbelor.adapter.util.FQTimeLine;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.forward.ForwardDto;

/**
 * Submits the KOS of a KOS_TO_SUB_SET order to the XDS repository. Not yet written: the forward queue issue that sends these orders fills it in.
 */
public class KosToSS {

	public KosToSS(ForwardDto dto, FQTimeLine timeLine, ArchiveLogMessage log) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 13");
	}

	public void importKeyObject() throws Exception {
		throw new UnsupportedOperationException("not yet: issue 13");
	}
}
