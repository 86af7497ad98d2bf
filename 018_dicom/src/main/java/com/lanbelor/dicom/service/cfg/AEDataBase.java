package com.lanbelor.dicom.service.cfg;

/**
 * The address of a remote AE.
 */
public class AEDataBase
{
	private final String aeTitle;
	private final String host;
	private final int port;
	private final String[] cipherSuites;

	/**
	 * @param cipherSuites the TLS cipher suites to connect with (empty: the defaults); null for a
	 *        plain connection
	 */
	public AEDataBase(String aeTitle, String host, int port, String[] cipherSuites)
	{
		this.aeTitle = aeTitle;
		this.host = host;
		this.port = port;
		this.cipherSuites = cipherSuites;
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

	public String[] getCipherSuites()
	{
		return cipherSuites;
	}
}
