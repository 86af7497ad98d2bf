package com.lanbelor.xds.audit;

import com.melvitro.log.base.ActiveParticipant;
import com.melvitro.log.base.ParticipantObject;

import java.util.UUID;

import org.w3c.dom.Element;

/**
 * The data of one audited XDS transaction: who asks (user, organisation), about which patient, to
 * which destination, with which security assertion, how long it took and what it was about.
 */
public class XdsAuditParameter
{
	private final String transactionID = UUID.randomUUID().toString();
	private final ActiveParticipant user;
	private final ActiveParticipant organization;
	private String patientID;
	private String destination = null;
	private Element[] assertion = null;
	private long duration = 0;
	private ParticipantObject participantObject = null;

	public XdsAuditParameter(String userID, String userName, String organizationID, String patientID)
	{
		this.user = new ActiveParticipant(userID, userName);
		this.organization = new ActiveParticipant(organizationID, null);
		this.patientID = patientID;
	}

	public String getTransactionID()
	{
		return transactionID;
	}

	public ActiveParticipant getUser()
	{
		return user;
	}

	/**
	 * @return "Person": the user is the person who asks
	 */
	public String getUserType()
	{
		return "Person";
	}

	public ActiveParticipant getOrganization()
	{
		return organization;
	}

	public String getPatientID()
	{
		return patientID;
	}

	public void setPatientID(String patientID)
	{
		this.patientID = patientID;
	}

	public String getDestination()
	{
		return destination;
	}

	public void setDestination(String destination)
	{
		this.destination = destination;
	}

	public Element[] getAssertion()
	{
		return assertion;
	}

	public void setAssertion(Element[] assertion)
	{
		this.assertion = assertion;
	}

	public long getDuration()
	{
		return duration;
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	public ParticipantObject getParticipantObject()
	{
		return participantObject;
	}

	public void setParticipantObject(ParticipantObject participantObject)
	{
		this.participantObject = participantObject;
	}
}
