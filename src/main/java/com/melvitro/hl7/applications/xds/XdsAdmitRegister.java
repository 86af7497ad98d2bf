package com.melvitro.hl7.applications.xds;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.util.Terser;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Admit, register or update a patient (ADT A01, A04, A05, A08, A28): the id in PID-3 becomes an active
 * entry of the patient identity list, with the name (PID-5) and birth date (PID-7).
 */
public class XdsAdmitRegister extends XdsApplication
{
	public XdsAdmitRegister(String deviceName)
	{
		super(deviceName);
	}

	@Override
	void update(Connection db, Terser terser) throws HL7Exception, SQLException
	{
		put(db, id(terser, "/.PID", 3), name(terser), terser.get("/.PID-7"), "A", null);
	}
}
