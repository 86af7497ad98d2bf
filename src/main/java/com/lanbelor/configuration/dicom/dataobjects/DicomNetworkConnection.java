package com.lanbelor.configuration.dicom.dataobjects;

/**
 * A network connection (host name and port) of a DICOM device.
 */
public class DicomNetworkConnection
{
	private final String name;
	private final String dicomHostname;
	private int dicomPort;
	private boolean dicomInstalled;

	public DicomNetworkConnection(String name, String dicomHostname)
	{
		this.name = name;
		this.dicomHostname = dicomHostname;
	}

	public String getName()
	{
		return name;
	}

	public String getDicomHostname()
	{
		return dicomHostname;
	}

	/**
	 * @return the host name to connect to
	 */
	public String getDicomHostnameTranslated()
	{
		return dicomHostname;
	}

	public int getDicomPort()
	{
		return dicomPort;
	}

	public void setDicomPort(int dicomPort)
	{
		this.dicomPort = dicomPort;
	}

	public boolean isDicomInstalled()
	{
		return dicomInstalled;
	}

	public void setDicomInstalled(boolean dicomInstalled)
	{
		this.dicomInstalled = dicomInstalled;
	}
}
