/*
 * Holds an HL7 device's name and description, fixed at construction, and its network connections
 * in the order added. It also holds the versions, message types and charsets it accepts, plus
 * audit-log and XML-message flags, all set afterwards. HL7DeviceManager writes these to the
 * directory and reads them back.
 */
package com.lanbelor.configuration.hl7.dataobjects;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored configuration of an HL7 device: its connections and what it accepts.
 */
public class HL7Device
{
	private final String deviceName;
	private final String description;
	private final List<HL7NetworkConnection> connections = new ArrayList<HL7NetworkConnection>();
	/**
	 * The array fields start empty rather than null, so a device whose setters were never called
	 * still yields arrays to store and loop over.
	 */
	private String[] hl7Version = new String[0];
	private boolean hl7AuditLog;
	private String[] hl7MessageTypes = new String[0];
	private String[] hl7SupportedCharset = new String[0];
	private boolean hl7XMLMessages;

	public HL7Device(String deviceName, String description)
	{
		this.deviceName = deviceName;
		this.description = description;
	}

	public String getDeviceName()
	{
		return deviceName;
	}

	public String getDescription()
	{
		return description;
	}

	public void addNetworkConnection(HL7NetworkConnection connection)
	{
		connections.add(connection);
	}

	public HL7NetworkConnection[] getNetworkConnections()
	{
		// Each call returns a new array, so the device's list changes only through
		// addNetworkConnection.
		return connections.toArray(new HL7NetworkConnection[0]);
	}

	public String[] getHL7Version()
	{
		return hl7Version;
	}

	public void setHL7Version(String[] hl7Version)
	{
		// Keeps the given array itself, not a copy, so later changes to its elements show in this
		// device; the same holds for the other array setters.
		this.hl7Version = hl7Version;
	}

	public boolean isHL7AuditLog()
	{
		return hl7AuditLog;
	}

	public void setHL7AuditLog(boolean hl7AuditLog)
	{
		this.hl7AuditLog = hl7AuditLog;
	}

	public String[] getHL7MessageTypes()
	{
		return hl7MessageTypes;
	}

	public void setHL7MessageTypes(String[] hl7MessageTypes)
	{
		this.hl7MessageTypes = hl7MessageTypes;
	}

	public String[] getHL7SupportedCharset()
	{
		return hl7SupportedCharset;
	}

	public void setHL7SupportedCharset(String[] hl7SupportedCharset)
	{
		this.hl7SupportedCharset = hl7SupportedCharset;
	}

	public boolean isHL7XMLMessages()
	{
		return hl7XMLMessages;
	}

	public void setHL7XMLMessages(boolean hl7XMLMessages)
	{
		this.hl7XMLMessages = hl7XMLMessages;
	}
}
