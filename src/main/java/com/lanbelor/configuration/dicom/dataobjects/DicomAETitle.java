package com.lanbelor.configuration.dicom.dataobjects;

/**
 * An AE title in the registry of unique AE titles.
 */
public class DicomAETitle
{
	private final String dicomAETitle;

	public DicomAETitle(String dicomAETitle)
	{
		this.dicomAETitle = dicomAETitle;
	}

	public String getDicomAETitle()
	{
		return dicomAETitle;
	}
}
