/*
 * Holds fixed build metadata in static fields, exposes it through instance getters for the
 * release-info base type, and offers a command-line entry that hands this class to a viewer for
 * display.
 */
package renvaro;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Handles the release information of the RenvaRo tool.
 *
 */

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * The trailing l makes the literal a long, which it must be because the millisecond value is
	 * beyond int range.
	 */
	private static Date buildDate = new Date(1542148426048l);
	/**
	 * Each getter returns a static field, so every instance reports the same values.
	 */
	public Date getBuildDate() { return buildDate; }
	private static String project = "RenvaRo";
	public String getProject() { return project; }
	private static String buildTimeStamp = "20181113-2333";
	public String getBuildTimeStamp(){ return buildTimeStamp; };
	private static String copyright = "Example Vendor GmbH.";
	public String getCopyright(){ return copyright; };
	private static String mail = "office@vendor.example";
	public String getMail(){ return mail; }
	private static String version = "TS-3.2.0";
	public String getVersion(){ return version; };
	private static String buildRevision = "0";
	public String getBuildRevision(){ return buildRevision; };
	private static String company = "Example Vendor GmbH.";
	public String getCompany(){ return company; };
	private static String buildHost = "jenkins 10.10.8.68";
	public String getBuildHost(){ return buildHost; };
	private static String buildNumber = "915";
	public String getBuildNumber(){ return buildNumber; };
	private static String home = "http://www.vendor.example";
	public String getHome(){ return home; };

	public static void main(String[] args) throws Exception
	{
		// The length check runs first so that args[0] is never read on an empty array, which would
		// throw ArrayIndexOutOfBoundsException; only an exact "-t" selects showText, and any other
		// first argument falls through to showInfo.
		if (args.length != 0 && args[0].equals("-t")) {
			// The viewer receives the class object rather than an instance.
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
