package com.melvitro.dto.series;

import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.filelocation.FileLocationDto;

import java.util.ArrayList;

/**
 * A series, with the locations of its files.
 */
public class SeriesDto extends DtoBase {

	public SeriesDto() {
		super(5);
	}

	public ArrayList<FileLocationDto> getFileLocations() {
		return getChildren();
	}

	public String getSeriesUID() {
		return (String) get(4);
	}
}
