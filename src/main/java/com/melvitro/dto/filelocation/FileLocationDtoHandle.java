package com.melvitro.dto.filelocation;

import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.base.DtoHandle;
import com.melvitro.dto.series.SeriesDtoHandle;

/**
 * The file location table; field 1 refers to the series, field 21 names the service that holds
 * the file.
 */
public class FileLocationDtoHandle extends DtoHandle {

	public FileLocationDtoHandle() {
		super("file_location", new String[] { "pk", "series_fk", "sop_iuid", "sop_cuid", "ts_uid", "file_path", null,
				null, null, null, null, null, null, null, null, null, null, null, null, null, null, "service_name" },
				SeriesDtoHandle.class, 1);
	}

	public DtoBase newDto() {
		return new FileLocationDto();
	}
}
