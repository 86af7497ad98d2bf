package config;

/**
 * The known application entities by title. Not yet written: the forward queue issue that sends these orders fills it in.
 */
public class AeDataMap {

	public static AEData getAeData(String aet) throws UnkownAETException {
		throw new UnsupportedOperationException("not yet: issue 12");
	}
}
