package com.melvitro.adapter.xds;

import com.lanbelor.adapter.util.FQTimeLine;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.forward.ForwardDto;

import java.io.File;

/**
 * Imports the XDS submission of an XDS_APDAPTER-FW order into the repository. Not yet written: the forward queue issue that sends these orders fills it in.
 */
public class XdsRepAdapterHandler {

	public void importFromFQ(File dir, ArchiveLogMessage log, Object adapterCfg, FQTimeLine timeLine, ForwardDto dto) throws Exception {
		throw new UnsupportedOperationException("not yet: issue 13");
	}

	public void deleteXmdDir(File dir, ArchiveLogMessage log) {
		throw new UnsupportedOperationException("not yet: issue 13");
	}
}
