/*
 * Reads a study row of three fields. getSeries returns the base class's children list, and
 * getStudyUID reads field 2.
 */
package com.melvitro.dto.study;

import com.melvitro.dto.base.DtoBase;

import java.util.ArrayList;

/**
 * A study, with its series.
 */
public class StudyDto extends DtoBase {

	public StudyDto() {
		super(3);
	}

	public ArrayList getSeries() {
		return getChildren();
	}

	public String getStudyUID() {
		return (String) get(2);
	}
}
