package com.melvitro.hl7.server;

import ca.uhn.hl7v2.app.Application;
import ca.uhn.hl7v2.app.ApplicationException;

import com.lanbelor.configuration.hl7.dataobjects.HL7NetworkConnection;

/**
 * A service that runs the HL7 servers of one device and names the application for each message.
 */
public interface HL7Service {
	String getDeviceName();

	void reloadConfiguration() throws Exception;

	/**
	 * @param messageKey "&lt;MSH-9.1&gt;_&lt;MSH-9.2&gt;", e.g. "ADT_A01"
	 * @throws ApplicationException if no application takes this message type
	 */
	Application mappedApplication(String messageKey, HL7NetworkConnection connection) throws ApplicationException;
}
