/*
 * Collects a DICOM device's name, installed flag and primary type, fixed at construction, with
 * network connections and AEs added afterwards. DicomDeviceManager writes this object to the
 * directory and rebuilds it from there.
 */
package com.lanbelor.configuration.dicom.dataobjects;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored configuration of a DICOM device: its network connections and application entities.
 */
public class DicomDevice
{
	private final String dicomDeviceName;
	private final boolean dicomInstalled;
	private final String dicomPrimaryDeviceType;
	/**
	 * Both lists keep the order of the add calls and accept duplicates.
	 */
	private final List<DicomNetworkConnection> connections = new ArrayList<DicomNetworkConnection>();
	private final List<DicomNetworkAE> aes = new ArrayList<DicomNetworkAE>();

	/**
	 * @param dicomPrimaryDeviceType a device type code, e.g. "WSD" or "ARCHIVE"
	 */
	public DicomDevice(String dicomDeviceName, boolean dicomInstalled, String dicomPrimaryDeviceType)
	{
		this.dicomDeviceName = dicomDeviceName;
		this.dicomInstalled = dicomInstalled;
		this.dicomPrimaryDeviceType = dicomPrimaryDeviceType;
	}

	public String getDicomDeviceName()
	{
		return dicomDeviceName;
	}

	public boolean isDicomInstalled()
	{
		return dicomInstalled;
	}

	public String getDicomPrimaryDeviceType()
	{
		return dicomPrimaryDeviceType;
	}

	public void addNetworkConnection(DicomNetworkConnection connection)
	{
		connections.add(connection);
	}

	public DicomNetworkConnection[] getNetworkConnectionList()
	{
		// Each call returns a new array, so changing the result leaves the device unchanged;
		// connections are added only through addNetworkConnection.
		return connections.toArray(new DicomNetworkConnection[0]);
	}

	public void addNetworkAE(DicomNetworkAE ae)
	{
		aes.add(ae);
	}

	public DicomNetworkAE[] getNetworkAEList()
	{
		// The same copy rule holds for AEs, in the order addNetworkAE was called.
		return aes.toArray(new DicomNetworkAE[0]);
	}
}
