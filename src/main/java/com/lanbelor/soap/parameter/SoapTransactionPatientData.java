package com.lanbelor.soap.parameter;

/**
 * The patient a SOAP transaction is about.
 */
public class SoapTransactionPatientData
{
	private final String patientId;

	public SoapTransactionPatientData(String patientId)
	{
		this.patientId = patientId;
	}

	public String getPatientId()
	{
		return patientId;
	}
}
