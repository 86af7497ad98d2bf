package com.melvitro.hl7.util.forwardQ;

/**
 * Configuration of an HL7 connection: the host and port of the receiver.
 */
public class SpiritHL7ConnectionCfg {

	private final String host;
	private final int port;

	public SpiritHL7ConnectionCfg(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public static String buildCfgString(String serviceCfgName, String destination, String recApp) {
		return serviceCfgName + "/" + destination + "/" + recApp;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
