package config;

import com.lanbelor.dicom.service.cfg.AEDataBase;

/**
 * A DICOM application entity: title, and host and port, or as host the http URL that takes its
 * uploads.
 */
public class AEData extends AEDataBase {

	public AEData(String aet, String host, int port) {
		super(aet, host, port, null);
	}

	public String getAet() {
		return getAETitle();
	}

	public String getHostName() {
		return getHost();
	}
}
