package com.melvitro.hl7.applications.xds;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.util.Terser;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Move a patient id link (ADT A43): the id in MRG-1 stays active and is linked to the patient of PID-3.
 */
public class XdsXADPidLinkChange extends XdsApplication
{
	public XdsXADPidLinkChange(String deviceName)
	{
		super(deviceName);
	}

	@Override
	void update(Connection db, Terser terser) throws HL7Exception, SQLException
	{
		put(db, id(terser, "/.MRG", 1), null, null, "A", id(terser, "/.PID", 3)[0]);
	}
}
