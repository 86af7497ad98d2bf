package com.lanbelor.xds.query.stored.parameter;

/**
 * Patient id parameter: one quoted id, or a list of ids for the multi-patient queries.
 */
public class PatientId extends StoredQueryArgument
{
	public PatientId(String name, String patientID)
	{
		super(name, quote(patientID));
	}

	public PatientId(String name, String[] patientIDs)
	{
		super(name, patientIDs);
	}
}
