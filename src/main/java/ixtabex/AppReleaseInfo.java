/*
 * Supplies fixed build and release metadata, each value held in a static field and returned by an
 * instance getter on this ReleaseInfo subclass. The main method hands this class to a
 * JReleaseInfoViewer and picks one of two displays from the command line.
 */
package ixtabex;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Because every field is static, all instances report identical values.
 */
public class AppReleaseInfo extends ReleaseInfo {

	private static java.util.Date buildDate = new Date(1542148418825L);
	/**
	 * Returns the same Date object on every call and for every instance.
	 */
	public java.util.Date getBuildDate() {
		return buildDate;
	}

	private static String project = "IxtaBex";
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "20181113-2333";
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor GmbH.";
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@vendor.example";
	public String getMail() {
		return mail;
	}

	private static String version = "TS-3.2.0";
	public String getVersion() {
		return version;
	}

	private static String buildRevision = "0";
	public String getBuildRevision() {
		return buildRevision;
	}

	private static String company = "Example Vendor GmbH.";
	public String getCompany() {
		return company;
	}

	private static String buildHost = "jenkins 203.0.113.68";
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "915";
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.vendor.example";
	public String getHome() {
		return home;
	}

	static public void main(String[] args) throws Exception {
		// The length check comes first so that running with no arguments skips args[0]. For
		// example, "-t" calls showText, while "-x" or no argument calls showInfo.
		if ((args.length != 0) && (args[0].equals("-t"))) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
