package com.melvitro.hl7.applications.xds;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.util.Terser;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Merge patients (ADT A30, A40): the old id (MRG-1) is marked merged into the surviving id (PID-3), which
 * is registered or updated with the name (PID-5) and birth date (PID-7).
 */
public class XdsPatientMerge extends XdsApplication
{
	public XdsPatientMerge(String deviceName)
	{
		super(deviceName);
	}

	@Override
	void update(Connection db, Terser terser) throws HL7Exception, SQLException
	{
		String[] surviving = id(terser, "/.PID", 3);
		String[] old = id(terser, "/.MRG", 1);
		put(db, surviving, name(terser), terser.get("/.PID-7"), "A", null);
		put(db, old, null, null, "M", surviving[0]);
	}
}
