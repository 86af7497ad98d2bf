package com.lanbelor.adapter.config;

import com.melvitro.hl7.util.forwardQ.SpiritHL7ConnectionCfg;

/**
 * Configuration of an HL7 forward: the connection to its receiver.
 */
public class SpiritHl7Forward extends SpiritHL7ConnectionCfg {

	public SpiritHl7Forward(String host, int port) {
		super(host, port);
	}
}
