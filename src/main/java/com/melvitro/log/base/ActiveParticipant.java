package com.melvitro.log.base;

/**
 * A user, application or organisation taking part in an audited event.
 */
public class ActiveParticipant
{
	private final String id;
	private final String name;

	public ActiveParticipant(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}
}
