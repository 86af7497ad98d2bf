package com.lanbelor.cluster;

/**
 * Receives the messages sent to it by name through the cluster group.
 */
public interface FlashGroupHandler
{

	void receive(Object message);

}
