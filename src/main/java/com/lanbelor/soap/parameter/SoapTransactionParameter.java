package com.lanbelor.soap.parameter;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;

/**
 * Who sends a SOAP transaction, and to whom: sent as the header element Transaction (namespace
 * {@link #NAMESPACE}), which the receiver may ignore.
 */
public class SoapTransactionParameter
{
	public static final String NAMESPACE = "urn:lanbelor:soap:transaction";

	private final String[][] attributes;
	private SoapTransactionPatientData patientData = null;

	public SoapTransactionParameter(String transactionId, String destination, String user, String userId, String userType,
			String organisation, String organisationId)
	{
		this.attributes = new String[][] {{"transactionId", transactionId}, {"destination", destination}, {"user", user},
				{"userId", userId}, {"userType", userType}, {"organisation", organisation}, {"organisationId", organisationId}};
	}

	public void setPatientData(SoapTransactionPatientData patientData)
	{
		this.patientData = patientData;
	}

	/**
	 * Adds the Transaction element to the header; null values are left out.
	 */
	public void addTo(SOAPHeader header) throws SOAPException
	{
		SOAPElement transaction = header.addChildElement("Transaction", "tx", NAMESPACE);
		for (String[] attribute : attributes) {
			if (attribute[1] != null) {
				transaction.setAttribute(attribute[0], attribute[1]);
			}
		}
		if (patientData != null) {
			transaction.addChildElement("Patient", "tx").setAttribute("id", patientData.getPatientId());
		}
	}
}
