/*
 * Holds fixed build and release values in static fields, each returned by an instance getter, so
 * every instance reports the same data; main passes this class to a viewer that prints the values
 * as text or shows them in a window.
 */
package velrovio;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Milliseconds since the epoch; the getter hands out this one shared Date instance rather than
	 * a copy.
	 */
	private static Date buildDate = new Date(1542148396921L );
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "VelroVio";
	public String getProject() {
		return project;
	}

	/**
	 * Kept as its own string and never computed from buildDate.
	 */
	private static String buildTimeStamp = "20181113-2333";
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor";
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@example-vendor.example";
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

	private static String company = "Example Vendor";
	public String getCompany() {
		return company;
	}

	private static String buildHost = "jenkins 10.10.8.68";
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "915";
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.example-vendor.example";
	public String getHome() {
		return home;
	}

	/**
	 * retrieve and show name, version, build information
	 */
	public static void main(String[] args) throws Exception {
		// The length test runs first, so an empty argument array never reaches args[0]; any other
		// first argument falls through to the window.
		if ( args.length!=0 && args[0].equals("-t") ) {   // if argument = "-t" ..
			// The viewer receives the class object, not an instance.
			JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
			view.showText();                              // .. print text to console
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
			view.showInfo();                              // .. else use a GUI window
		}
	}
}
