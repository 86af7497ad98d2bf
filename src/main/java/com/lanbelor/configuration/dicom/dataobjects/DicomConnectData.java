/*
 * Holds the two ways an SCU can reach a peer: a plain connection and a TLS connection, each with
 * its own called and calling AE title. All six values are set once in the constructor and nothing
 * checks them, so either set may be null, and callers pick which set to use.
 */
package com.lanbelor.configuration.dicom.dataobjects;

/**
 * How an SCU reaches a peer: the connection with the called and calling AE titles, plain and TLS.
 */
public class DicomConnectData
{
	private final DicomNetworkConnection networkConnection;
	private final String calledAE;
	private final String callingAE;
	private final DicomNetworkConnection tlsNetworkConnection;
	private final String tlsCalledAE;
	private final String tlsCallingAE;

	/**
	 * The order is plain connection, its called AE, its calling AE, then the same three for TLS;
	 * swapping called and calling still compiles because both are strings.
	 */
	public DicomConnectData(DicomNetworkConnection networkConnection, String calledAE, String callingAE,
			DicomNetworkConnection tlsNetworkConnection, String tlsCalledAE, String tlsCallingAE)
	{
		this.networkConnection = networkConnection;
		this.calledAE = calledAE;
		this.callingAE = callingAE;
		this.tlsNetworkConnection = tlsNetworkConnection;
		this.tlsCalledAE = tlsCalledAE;
		this.tlsCallingAE = tlsCallingAE;
	}

	public DicomNetworkConnection getNetworkConnection()
	{
		return networkConnection;
	}

	public String getCalledAE()
	{
		return calledAE;
	}

	public String getCallingAE()
	{
		return callingAE;
	}

	public DicomNetworkConnection getTLSNetworkConnection()
	{
		return tlsNetworkConnection;
	}

	public String getTLSCalledAE()
	{
		return tlsCalledAE;
	}

	public String getTLSCallingAE()
	{
		return tlsCallingAE;
	}
}
