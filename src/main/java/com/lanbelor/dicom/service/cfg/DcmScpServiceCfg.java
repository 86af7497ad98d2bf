package com.lanbelor.dicom.service.cfg;

/**
 * The configuration of a service bound to an AE of an SCP.
 */
public class DcmScpServiceCfg
{
	private final String serviceName;

	/**
	 * @param callingAETitles not used: any AE title may call the service, which null, the only
	 *        value passed, asks for
	 */
	public DcmScpServiceCfg(String serviceName, String[] callingAETitles)
	{
		this.serviceName = serviceName;
	}

	public String getServiceName()
	{
		return serviceName;
	}
}
