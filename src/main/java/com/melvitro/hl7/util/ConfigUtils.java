package com.melvitro.hl7.util;

import com.lanbelor.configuration.hl7.dataobjects.HL7Device;
import com.lanbelor.configuration.hl7.dataobjects.HL7NetworkConnection;
import com.melvitro.hl7.server.HL7Server;
import com.melvitro.hl7.server.HL7Service;
import com.melvitro.log.tables.AuditSourceType;

/**
 * Builds the HL7 servers of a device.
 */
public class ConfigUtils
{
	/**
	 * @return one server (not started) per network connection of the device, auditing under the given
	 *         source type when the device has its audit log on
	 */
	public static HL7Server[] createHL7Server(HL7Service service, HL7Device device, AuditSourceType auditSource)
	{
		HL7NetworkConnection[] connections = device.getNetworkConnections();
		HL7Server[] servers = new HL7Server[connections.length];
		for (int i = 0; i < connections.length; i++) {
			servers[i] = new HL7Server(service, connections[i], device.isHL7AuditLog() ? auditSource : null);
		}
		return servers;
	}
}
