/*
 * Maps SeriesDto to the series table as a child of study. A Filter joins it through field 1,
 * study_fk, to the study's field 0.
 */
package com.melvitro.dto.series;

import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.base.DtoHandle;
import com.melvitro.dto.study.StudyDtoHandle;

/**
 * The series table; field 1 refers to the study.
 */
public class SeriesDtoHandle extends DtoHandle {

	public SeriesDtoHandle() {
		super("series", new String[] { "pk", "study_fk", "modality", "series_no", "series_iuid" }, StudyDtoHandle.class, 1);
	}

	public DtoBase newDto() {
		return new SeriesDto();
	}
}
