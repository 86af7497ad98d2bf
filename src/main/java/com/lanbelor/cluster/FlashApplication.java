package com.lanbelor.cluster;

import com.melvitro.user.UserLoginMap;

/**
 * The Flash application of this node: creates the Flash sessions and holds the node's member of the cluster group.
 */
public class FlashApplication
{

	private static final FlashApplication instance = new FlashApplication();

	private final FlashGroupMember groupMember = new FlashGroupMember();

	private FlashApplication()
	{
		groupMember.addHandler(FlashGroupHandler_Session.NAME, new FlashGroupHandler_Session());
	}

	public static FlashApplication getInstance()
	{
		return instance;
	}

	public void createSession(FlashSessionData fsd)
	{
		UserLoginMap.getInstance().putLoginUser(fsd.sessionId, fsd.user);
	}

	public FlashGroupMember getGroupMember()
	{
		return groupMember;
	}

}
