package com.lanbelor.translog.log.obj;

/**
 * Actor that writes a transaction log.
 */
public enum STLActor {
	ForwardQueue
}
