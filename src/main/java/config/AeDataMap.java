package config;

import com.melvitro.cfg.ConfigProps;

/**
 * The known application entities by title, from the settings "AE.&lt;title&gt;" =
 * "&lt;host&gt;:&lt;port&gt;", or an http URL for an AE that takes uploads.
 */
public class AeDataMap {

	public static AEData getAeData(String aet) throws UnkownAETException {
		String v = aet == null ? null : ConfigProps.get("AE." + aet, null);
		if (v == null)
			throw new UnkownAETException("unknown AE title: " + aet);
		if (v.startsWith("http"))
			return new AEData(aet, v, -1);
		int colon = v.lastIndexOf(':');
		return new AEData(aet, v.substring(0, colon), Integer.parseInt(v.substring(colon + 1).trim()));
	}
}
