/*
 * Stores DICOM devices in the configuration directory and reads them back, going through
 * LdapConfigStore for every access. addDevice writes the device entry first, then one child per
 * connection and one per AE; each AE child lists its connections only by name in
 * dicomNetworkConnectionReference. getDeviceForName reverses this: it builds all connections
 * before any AE so those names can be resolved. getDeviceListForType loads every device in full
 * and then filters by type.
 */
package com.lanbelor.configuration.dicom.manager;

import static com.lanbelor.ldap.LdapConfigStore.get;
import static com.lanbelor.ldap.LdapConfigStore.getAll;

import com.lanbelor.configuration.dicom.dataobjects.DicomDevice;
import com.lanbelor.configuration.dicom.dataobjects.DicomNetworkAE;
import com.lanbelor.configuration.dicom.dataobjects.DicomNetworkConnection;
import com.lanbelor.ldap.LdapConfigStore;
import com.lanbelor.ldap.exception.ConcurrentModificationException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

/**
 * The DICOM devices in the configuration directory: one entry per device below "ou=DICOM Devices",
 * with one child entry per network connection and per network AE, which names its connections.
 */
public class DicomDeviceManager
{
	private static final String DEVICES = "ou=DICOM Devices";

	private static String entry(String deviceName)
	{
		// For example, device "ARCH1" maps to "cn=ARCH1,ou=DICOM Devices".
		return "cn=" + deviceName + "," + DEVICES;
	}

	public boolean isDeviceExisting(String deviceName) throws NamingException
	{
		return LdapConfigStore.exists(entry(deviceName));
	}

	/**
	 * Stores the device with its connections and AEs.
	 *
	 * @param replace whether a device stored under the same name is replaced; if not, finding one
	 *        throws ConcurrentModificationException
	 */
	public void addDevice(DicomDevice device, boolean replace) throws NamingException, ConcurrentModificationException
	{
		String entry = entry(device.getDicomDeviceName());
		// With replace set, the stored entry is deleted first and the whole device is written
		// anew; without it, the stored entry is left as it is and the call fails.
		if (LdapConfigStore.exists(entry)) {
			if (!replace) {
				throw new ConcurrentModificationException("DICOM device " + device.getDicomDeviceName() + " is stored already");
			}
			LdapConfigStore.delete(entry);
		}
		// The device entry goes first because the child entry names written below end in this
		// entry's name.
		LdapConfigStore.write(entry, LdapConfigStore.attributes("dicomDevice", "cn", device.getDicomDeviceName(), "dicomInstalled",
				device.isDicomInstalled(), "dicomPrimaryDeviceType", device.getDicomPrimaryDeviceType()));
		for (DicomNetworkConnection c : device.getNetworkConnectionList()) {
			// Connection entries are named by cn, so two connections of one device with the same
			// name get the same entry name.
			LdapConfigStore.write("cn=" + c.getName() + "," + entry, LdapConfigStore.attributes("dicomNetworkConnection", "cn",
					c.getName(), "dicomHostname", c.getDicomHostname(), "dicomPort", c.getDicomPort(), "dicomInstalled", c.isDicomInstalled()));
		}
		for (DicomNetworkAE ae : device.getNetworkAEList()) {
			// Only connection names are stored; getDeviceForName maps them back to the connection
			// objects read from the same device.
			List<String> connections = new ArrayList<String>();
			for (DicomNetworkConnection c : ae.getNetworkConnectionList()) {
				connections.add(c.getName());
			}
			LdapConfigStore.write("dicomAETitle=" + ae.getDicomAETitle() + "," + entry, LdapConfigStore.attributes("dicomNetworkAE",
					"dicomAETitle", ae.getDicomAETitle(), "dicomAssociationAcceptor", ae.isDicomAssociationAcceptor(),
					"dicomAssociationInitiator", ae.isDicomAssociationInitiator(), "dicomNetworkConnectionReference",
					connections.toArray(), "dicomPreferredCalledAETitle", ae.getDicomPreferredCalledAETitle()));
		}
	}

	/**
	 * @return the stored device, or null if there is none
	 */
	public DicomDevice getDeviceForName(String deviceName) throws NamingException
	{
		Attributes a = LdapConfigStore.read(entry(deviceName));
		if (a == null) {
			return null;
		}
		// Boolean.parseBoolean gives true only for "true" in any letter case, and false for
		// anything else, including null.
		DicomDevice device = new DicomDevice(deviceName, Boolean.parseBoolean(get(a, "dicomInstalled")), get(a, "dicomPrimaryDeviceType"));
		List<Attributes> aes = new ArrayList<Attributes>();
		Map<String, DicomNetworkConnection> connections = new LinkedHashMap<String, DicomNetworkConnection>();
		for (String child : LdapConfigStore.children(entry(deviceName))) {
			Attributes c = LdapConfigStore.read(child);
			// Children are told apart by attribute: one with dicomAETitle is an AE, and every
			// other child is read as a connection.
			if (get(c, "dicomAETitle") != null) {
				// AEs are set aside until every connection has been read, so the order in which
				// children are listed does not matter.
				aes.add(c);
				continue;
			}
			DicomNetworkConnection connection = new DicomNetworkConnection(get(c, "cn"), get(c, "dicomHostname"));
			connection.setDicomPort(Integer.parseInt(get(c, "dicomPort")));
			connection.setDicomInstalled(Boolean.parseBoolean(get(c, "dicomInstalled")));
			device.addNetworkConnection(connection);
			connections.put(connection.getName(), connection);
		}
		for (Attributes c : aes) {
			List<DicomNetworkConnection> list = new ArrayList<DicomNetworkConnection>();
			for (String name : getAll(c, "dicomNetworkConnectionReference")) {
				// A reference that names no connection of this device adds null to the AE's list.
				list.add(connections.get(name));
			}
			DicomNetworkAE ae = new DicomNetworkAE(get(c, "dicomAETitle"), Boolean.parseBoolean(get(c, "dicomAssociationAcceptor")),
					Boolean.parseBoolean(get(c, "dicomAssociationInitiator")), list.toArray(new DicomNetworkConnection[0]));
			ae.setDicomPreferredCalledAETitle(getAll(c, "dicomPreferredCalledAETitle"));
			device.addNetworkAE(ae);
		}
		return device;
	}

	public DicomDevice[] getDeviceListForType(String primaryDeviceType) throws NamingException
	{
		List<DicomDevice> devices = new ArrayList<DicomDevice>();
		for (String child : LdapConfigStore.children(DEVICES)) {
			// Each device is loaded in full, connections and AEs included, before its type is
			// compared; primaryDeviceType must not be null.
			DicomDevice device = getDeviceForName(get(LdapConfigStore.read(child), "cn"));
			if (primaryDeviceType.equals(device.getDicomPrimaryDeviceType())) {
				devices.add(device);
			}
		}
		return devices.toArray(new DicomDevice[0]);
	}
}
