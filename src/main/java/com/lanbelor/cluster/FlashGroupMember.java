package com.lanbelor.cluster;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This node's member of the cluster group. The group is this JVM: a message sent to a handler name reaches the
 * handler registered under that name here.
 */
public class FlashGroupMember
{

	private final Map<String, FlashGroupHandler> handlers = new ConcurrentHashMap<String, FlashGroupHandler>();

	public void addHandler(String name, FlashGroupHandler handler)
	{
		handlers.put(name, handler);
	}

	public FlashGroupHandler getHandler(String name)
	{
		return handlers.get(name);
	}

	public void send(String name, Object message)
	{
		handlers.get(name).receive(message);
	}

}
