/*
 * Immutable holder for the repository, study, series and SOP instance identifiers of one DICOM
 * instance, plus a home community id and an array of transfer syntax strings.
 */
package com.lanbelor.xds.metadata;

/**
 * One DICOM instance to retrieve (RAD-69): repository, study, series and instance UIDs.
 */
public class DicomSet
{
	/**
	 * Each value is stored as passed; the constructor checks none of them for null.
	 */
	private final String repository;
	private final String study;
	private final String series;
	private final String instance;
	private final String homeCommunityID;
	/**
	 * The array is kept and returned by reference, so writes by the caller or by a reader change
	 * the stored syntaxes.
	 */
	private final String[] transferSyntaxes;

	public DicomSet(String repository, String study, String series, String instance, String homeCommunityID, String[] transferSyntaxes)
	{
		this.repository = repository;
		this.study = study;
		this.series = series;
		this.instance = instance;
		this.homeCommunityID = homeCommunityID;
		this.transferSyntaxes = transferSyntaxes;
	}

	public String getRepository()
	{
		return repository;
	}

	public String getStudy()
	{
		return study;
	}

	public String getSeries()
	{
		return series;
	}

	/**
	 * @return the SOP instance UID
	 */
	public String getInstance()
	{
		return instance;
	}

	public String getHomeCommunityID()
	{
		return homeCommunityID;
	}

	public String[] getTransferSyntaxes()
	{
		return transferSyntaxes;
	}
}
