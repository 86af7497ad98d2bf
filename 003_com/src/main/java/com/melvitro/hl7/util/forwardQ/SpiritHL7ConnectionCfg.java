package com.melvitro.hl7.util.forwardQ;

/**
 * Configuration of an HL7 connection.
 */
public class SpiritHL7ConnectionCfg {

	public static String buildCfgString(String serviceCfgName, String destination, String recApp) {
		throw new UnsupportedOperationException("not yet: issue 13");
	}
}
