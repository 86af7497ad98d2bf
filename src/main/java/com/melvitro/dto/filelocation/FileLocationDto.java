package com.melvitro.dto.filelocation;

import com.melvitro.dto.base.DtoBase;

/**
 * Where one file of a series is stored.
 */
public class FileLocationDto extends DtoBase {

	public FileLocationDto() {
		super(22);
	}
}
