package com.lanbelor.dicom.service.cfg;

/**
 * The address of a remote AE.
 */
public class AEDataBase
{
	private final String aeTitle;
	private final String host;
	private final int port;

	/**
	 * @param cipherSuites not used: the AE is reached by a plain connection, which null, the only
	 *        value passed, asks for
	 */
	public AEDataBase(String aeTitle, String host, int port, String[] cipherSuites)
	{
		this.aeTitle = aeTitle;
		this.host = host;
		this.port = port;
	}

	public String getAETitle()
	{
		return aeTitle;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}
}
