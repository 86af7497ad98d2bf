/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a static
 * constant, and adds a command-line entry point that passes this class to JReleaseInfoViewer.
 */
package milezo;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	
	/**
	 * Milliseconds since the Java epoch, as Date(long) expects; the getter returns this single
	 * shared Date object rather than a new one.
	 */
	private static Date buildDate = new Date(1542148462727L);
	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "SpiritHL7Mapping";
	@Override
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "20181113-2334";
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

	private static String buildHost = "buildserver 203.0.113.68";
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

	// "-t" prints the release info as text, otherwise it is shown in a window
	public static void main(String[] args) throws Exception {
		JReleaseInfoViewer view;
		// Only an exact first argument of -t selects text output; no arguments, or any other first
		// argument such as -T, goes to showInfo. Checking the length first keeps args[0] from
		// being read on an empty array.
		if (args.length == 0 || !args[0].equals("-t")) {
			view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		} else {
			view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}

}
