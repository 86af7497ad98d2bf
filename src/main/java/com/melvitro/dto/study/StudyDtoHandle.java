/*
 * Maps StudyDto to the study table as a root: it has no parent class, so a Filter places it first.
 */
package com.melvitro.dto.study;

import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.base.DtoHandle;

/**
 * The study table.
 */
public class StudyDtoHandle extends DtoHandle {

	public StudyDtoHandle() {
		super("study", new String[] { "pk", "pat_uid", "study_iuid" }, null, -1);
	}

	public DtoBase newDto() {
		return new StudyDto();
	}
}
