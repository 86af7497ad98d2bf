package com.lanbelor.translog.log.obj;

/**
 * Kind of process that writes a transaction log.
 */
public enum STLType {
	Daemon
}
