/*
 * Builds the archive device's configuration from system properties on every call, through
 * ConfigProps or a direct prefix scan. Nothing is cached, so changed properties apply on the next
 * read. Value strings are parsed into objects here: booleans, comma lists, "type:text" pairs and
 * "host:port" addresses.
 */
package com.melvitro.archive.config.device;

import com.lanbelor.adapter.config.SpiritHl7Forward;
import com.melvitro.archive.config.forward.NonBlockingForwardError;
import com.melvitro.archive.config.forward.StoreForwardGroupCfg;
import com.melvitro.cfg.ConfigProps;
import com.melvitro.hl7.util.forwardQ.SpiritHL7ConnectionCfg;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Configuration of the archive device, from the settings named after its getters.
 */
public class DcmDeviceCfg {

	private static final DcmDeviceCfg instance = new DcmDeviceCfg();

	public static DcmDeviceCfg getInstance() {
		return instance;
	}

	public static String getHostname() {
		// The "hostname" setting wins; otherwise the local host name is used, and "localhost" if
		// that lookup throws.
		String h = ConfigProps.get("hostname", null);
		if (h != null)
			return h;
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "localhost";
		}
	}

	/**
	 * The store forward group named by the setting "StoreForwardGroup.&lt;name&gt;", whose value is
	 * its releaseCStoreBySendingStgCmt flag; null when there is none.
	 */
	public StoreForwardGroupCfg getStoreForwardGroupCfg(String name) {
		String v = ConfigProps.get("StoreForwardGroup." + name, null);
		// Boolean.parseBoolean treats any value other than "true" (in any case) as false, so "yes"
		// gives a group that does not release C-STORE.
		return v == null ? null : new StoreForwardGroupCfg(name, Boolean.parseBoolean(v.trim()));
	}

	public int getForwardMaxDTORowsInOneConnection() {
		return ConfigProps.getInt("ForwardMaxDTORowsInOneConnection", 5000);
	}

	public int getForwardFetchDTORows() {
		return ConfigProps.getInt("ForwardFetchDTORows", 100);
	}

	public boolean isForwardManagerUseLocalHostName() {
		return ConfigProps.getBoolean("ForwardManagerUseLocalHostName", false);
	}

	/**
	 * Seconds to wait before retry 1, 2, ... (setting "ForwardManagerErrorTimeLine", comma
	 * separated); null when not set.
	 */
	public int[] getForwardManagerErrorTimeLine() {
		String v = ConfigProps.get("ForwardManagerErrorTimeLine", null);
		if (v == null || v.isBlank())
			return null;
		// Example: "10, 60,300" yields {10, 60, 300}; an entry that is not a number throws
		// NumberFormatException.
		String[] s = v.split(",");
		int[] t = new int[s.length];
		for (int i = 0; i < s.length; i++)
			t[i] = Integer.parseInt(s[i].trim());
		return t;
	}

	public HashMap<String, NonBlockingForwardError> getListNonBlockingForwardErrors() {
		HashMap<String, NonBlockingForwardError> map = new HashMap<>();
		// Each "ForwardNonBlockingError.<name>" value is split at its first colon: "RETRY:timeout:
		// peer" gives handling type "RETRY" and error text "timeout: peer".
		settings("ForwardNonBlockingError.").forEach((name, v) -> map.put(name,
				new NonBlockingForwardError(v.substring(v.indexOf(':') + 1), v.substring(0, v.indexOf(':')))));
		return map;
	}

	public String getXdsRepAdapter(String name) {
		return ConfigProps.get("XdsRepAdapter." + name, null);
	}

	public SpiritHL7ConnectionCfg getHl7ConnectCfg(String name) {
		String v = ConfigProps.get("Hl7ConnectCfg." + name, null);
		// The value has the same "host:port" form as the Hl7Forward settings.
		return v == null ? null : hl7Forward(v);
	}

	public Map getListHl7Forward() {
		HashMap<String, SpiritHl7Forward> map = new HashMap<>();
		settings("Hl7Forward.").forEach((name, v) -> map.put(name, hl7Forward(v)));
		return map;
	}

	private static SpiritHl7Forward hl7Forward(String hostPort) {
		// The split is at the last colon, so the host part may itself hold colons;
		// "hl7.local:2575" gives host "hl7.local" and port 2575.
		return new SpiritHl7Forward(hostPort.substring(0, hostPort.lastIndexOf(':')),
				Integer.parseInt(hostPort.substring(hostPort.lastIndexOf(':') + 1).trim()));
	}

	/**
	 * Collects every system property starting with prefix, keyed by the rest of its name:
	 * "Hl7Forward.lab" becomes "lab".
	 */
	private static HashMap<String, String> settings(String prefix) {
		HashMap<String, String> map = new HashMap<>();
		for (String p : System.getProperties().stringPropertyNames())
			if (p.startsWith(prefix))
				map.put(p.substring(prefix.length()), System.getProperty(p));
		return map;
	}
}
