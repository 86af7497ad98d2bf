/*
 * Supplies fixed release metadata through the ReleaseInfo getters; each getter returns a static
 * value set when the class loads, so every instance reports the same data. The main method opens a
 * JReleaseInfoViewer on this class, in text form when the first argument is "-t" and in the info
 * view otherwise.
 */
package telrilor;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Milliseconds since the Unix epoch, held in a static field that all instances share.
	 */
	private static Date buildDate = new Date(1542148394883L);

	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "TelriLor";

	@Override
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "20181113-2333";

	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor GmbH.";

	@Override
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@vendor.example";

	@Override
	public String getMail() {
		return mail;
	}

	private static String version = "TS-3.2.0";

	@Override
	public String getVersion() {
		return version;
	}

	private static String buildRevision = "0";

	@Override
	public String getBuildRevision() {
		return buildRevision;
	}

	private static String company = "Example Vendor GmbH.";

	@Override
	public String getCompany() {
		return company;
	}

	private static String buildHost = "jenkins 10.10.8.68";

	@Override
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "915";

	@Override
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.vendor.example";

	@Override
	public String getHome() {
		return home;
	}

	public static void main(String[] args) throws Exception {
		// The length check runs first, so an empty argument array never reaches args[0]. The match
		// is exact and case-sensitive, and any other first argument gets the info view.
		if ((args.length != 0) && (args[0].equals("-t"))) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}

}
