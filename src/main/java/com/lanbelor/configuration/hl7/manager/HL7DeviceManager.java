package com.lanbelor.configuration.hl7.manager;

import static com.lanbelor.ldap.LdapConfigStore.get;
import static com.lanbelor.ldap.LdapConfigStore.getAll;

import com.lanbelor.configuration.hl7.dataobjects.HL7Device;
import com.lanbelor.configuration.hl7.dataobjects.HL7NetworkConnection;
import com.lanbelor.ldap.LdapConfigStore;
import com.lanbelor.ldap.exception.ConcurrentModificationException;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

/**
 * The HL7 devices in the configuration directory: one entry per device below "ou=HL7 Devices", with one
 * child entry per network connection.
 */
public class HL7DeviceManager
{
	private static String entry(String deviceName)
	{
		return "cn=" + deviceName + ",ou=HL7 Devices";
	}

	public boolean isDeviceExisting(String deviceName) throws NamingException
	{
		return LdapConfigStore.exists(entry(deviceName));
	}

	/**
	 * Stores the device with its connections.
	 *
	 * @param replace whether a device stored under the same name is replaced; if not, finding one
	 *        throws ConcurrentModificationException
	 */
	public void addDevice(HL7Device device, boolean replace) throws NamingException, ConcurrentModificationException
	{
		String entry = entry(device.getDeviceName());
		if (LdapConfigStore.exists(entry)) {
			if (!replace) {
				throw new ConcurrentModificationException("HL7 device " + device.getDeviceName() + " is stored already");
			}
			LdapConfigStore.delete(entry);
		}
		LdapConfigStore.write(entry, LdapConfigStore.attributes("hl7Device", "cn", device.getDeviceName(), "description",
				device.getDescription(), "hl7Version", device.getHL7Version(), "hl7AuditLog", device.isHL7AuditLog(),
				"hl7MessageType", device.getHL7MessageTypes(), "hl7Charset", device.getHL7SupportedCharset(),
				"hl7XMLMessages", device.isHL7XMLMessages()));
		for (HL7NetworkConnection c : device.getNetworkConnections()) {
			LdapConfigStore.write("cn=" + c.getName() + "," + entry, LdapConfigStore.attributes("hl7NetworkConnection", "cn",
					c.getName(), "hostname", c.getHostname(), "port", c.getPort()));
		}
	}

	/**
	 * @return the stored device, or null if there is none
	 */
	public HL7Device getDeviceForName(String deviceName) throws NamingException
	{
		Attributes a = LdapConfigStore.read(entry(deviceName));
		if (a == null) {
			return null;
		}
		HL7Device device = new HL7Device(deviceName, get(a, "description"));
		device.setHL7Version(getAll(a, "hl7Version"));
		device.setHL7AuditLog(Boolean.parseBoolean(get(a, "hl7AuditLog")));
		device.setHL7MessageTypes(getAll(a, "hl7MessageType"));
		device.setHL7SupportedCharset(getAll(a, "hl7Charset"));
		device.setHL7XMLMessages(Boolean.parseBoolean(get(a, "hl7XMLMessages")));
		for (String child : LdapConfigStore.children(entry(deviceName))) {
			Attributes c = LdapConfigStore.read(child);
			device.addNetworkConnection(new HL7NetworkConnection(get(c, "cn"), get(c, "hostname"), Integer.parseInt(get(c, "port"))));
		}
		return device;
	}
}
