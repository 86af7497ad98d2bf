package config;

/**
 * A DICOM application entity: title and host. Not yet written: the forward queue issue that sends these orders fills it in.
 */
public class AEData {

	public String getAet() {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public String getHostName() {
		throw new UnsupportedOperationException("not yet: issue 12");
	}
}
