package com.lanbelor.cluster;

/**
 * Shares Flash sessions in the cluster group: a session broadcast by one node is created on every node.
 */
public class FlashGroupHandler_Session implements FlashGroupHandler
{

	public static final String NAME = "FlashGroupHandler_Session";

	public void broadcastSession(FlashSessionData fsd)
	{
		FlashApplication.getInstance().getGroupMember().send(NAME, fsd);
	}

	@Override
	public void receive(Object message)
	{
		FlashApplication.getInstance().createSession((FlashSessionData) message);
	}

}
