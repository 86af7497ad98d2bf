package com.lanbelor.configuration.hl7.dataobjects;

/**
 * A network connection (host name and port) on which an HL7 device listens.
 */
public class HL7NetworkConnection
{
	private final String name;
	private final String hostname;
	private final int port;

	public HL7NetworkConnection(String name, String hostname, int port)
	{
		this.name = name;
		this.hostname = hostname;
		this.port = port;
	}

	public String getName()
	{
		return name;
	}

	public String getHostname()
	{
		return hostname;
	}

	public int getPort()
	{
		return port;
	}
}
