package com.melvitro.hl7.util;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.parser.CanonicalModelClassFactory;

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
	 * @return one server (not started) per network connection of the device; messages of every HL7 v2
	 *         version are read into v2.5 structures, XML ones too when the device allows them
	 */
	public static HL7Server[] createHL7Server(HL7Service service, HL7Device device, AuditSourceType auditSource)
	{
		HapiContext context = new DefaultHapiContext(new CanonicalModelClassFactory("2.5"));
		HL7NetworkConnection[] connections = device.getNetworkConnections();
		HL7Server[] servers = new HL7Server[connections.length];
		for (int i = 0; i < connections.length; i++) {
			servers[i] = new HL7Server(service, connections[i], device.isHL7XMLMessages() ? context.getGenericParser() : context.getPipeParser(),
					device.isHL7AuditLog() ? auditSource : null);
		}
		return servers;
	}
}
