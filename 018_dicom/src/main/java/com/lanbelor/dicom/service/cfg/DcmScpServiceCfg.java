package com.lanbelor.dicom.service.cfg;

import java.util.Arrays;

/**
 * The configuration of a service bound to an AE of an SCP.
 */
public class DcmScpServiceCfg
{
	private final String serviceName;
	private final String[] callingAETitles;

	/**
	 * @param callingAETitles the AE titles that may call the service; null for any
	 */
	public DcmScpServiceCfg(String serviceName, String[] callingAETitles)
	{
		this.serviceName = serviceName;
		this.callingAETitles = callingAETitles;
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public boolean accepts(String callingAETitle)
	{
		return callingAETitles == null || Arrays.asList(callingAETitles).contains(callingAETitle);
	}
}
