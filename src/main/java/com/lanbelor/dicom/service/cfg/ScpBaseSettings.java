package com.lanbelor.dicom.service.cfg;

/**
 * Where an SCP listens and the name it logs under.
 */
public class ScpBaseSettings
{
	private int port;
	private String scpName;

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public String getScpName()
	{
		return scpName;
	}

	public void setScpName(String scpName)
	{
		this.scpName = scpName;
	}
}
