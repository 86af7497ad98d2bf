package com.melvitro.forward.main;

import com.melvitro.dto.filelocation.FileLocationDto;
import com.melvitro.dto.study.StudyDto;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The file locations of a package's IMG_FORWARD orders, by study UID + series UID.
 */
public class ForwardOrderInfo {

	private final HashMap<String, ArrayList<FileLocationDto>> fileLocations;

	public ForwardOrderInfo(HashMap<String, ArrayList<FileLocationDto>> fileLocations, ArrayList<StudyDto> studies) {
		this.fileLocations = fileLocations;
	}

	public HashMap<String, ArrayList<FileLocationDto>> getFileLocations() {
		return fileLocations;
	}
}
