package com.lanbelor.translog.log.obj;

/**
 * Device that writes a transaction log.
 */
public enum STLDevice {
	SpiritQueue
}
