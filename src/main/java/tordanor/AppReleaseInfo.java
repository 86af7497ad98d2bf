package tordanor;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Build version info.
 */
public class AppReleaseInfo extends ReleaseInfo {
	
	/**
	 * Build timestamp.
	 */	
	private static Date buildDate = new Date(1542148489760L); 	
	/**
	 * The fields are static, so every instance reports the same values, and the same Date object
	 * is handed to every caller.
	 */
	@Override
	public Date getBuildDate() { return buildDate; }

	/**
	 * Name of the build project.
	 */	
	private static String project = "TordaNor"; 	
	@Override
	public String getProject() { return project; }	
	
	/**
	 * Timestamp of the build.
	 */	
	private static String buildTimeStamp = "20181113-2334"; 	
	/**
	 * Held as its own string, not derived from buildDate, so changing one does not update the
	 * other.
	 */
	@Override
	public String getBuildTimeStamp() { return buildTimeStamp; }

	/**
	 * Copyright statement.
	 */	
	private static String copyright = "Example Vendor Inc."; 	
	@Override
	public String getCopyright() { return copyright; }
	
	/**
	 * Contact mail address.
	 */	
	private static String mail = "contact@vendor.example"; 	
	@Override
	public String getMail() { return mail; }

	/**
	 * Official build version.
	 */	
	private static String version = "TS-3.2.0"; 	
	@Override
	public String getVersion() { return version; }

	/**
	 * Build revision.
	 */	
	private static String buildRevision = "0"; 	
	@Override
	public String getBuildRevision() { return buildRevision; }

	/**
	 * Associacted company.
	 */	
	private static String company = "Example Vendor Inc."; 	
	@Override
	public String getCompany() { return company; }

	/**
	 * Host used to build the application.
	 */	
	private static String buildHost = "jenkins 10.10.8.68"; 	
	@Override
	public String getBuildHost() { return buildHost; }

	/**
	 * Number of the build.
	 */	
	private static String buildNumber = "915"; 	
	@Override
	public String getBuildNumber() { return buildNumber; }

	/**
	 * Release home location.
	 */	
	private static String home = "http://www.vendor.example"; 	
	@Override
	public String getHome() { return home; }
	
	/**
	 * Test program.
	 * @param args -t command line option to show text version of build info, otherwise the info view is shown.
	 */
	public static void main(String [] args) throws Exception {
		// Only an exact, case-sensitive "-t" as the first argument selects text output; no
		// argument or any other first argument opens the info view, and arguments after the first
		// are ignored.
		if (args.length == 0 || !args[0].equals("-t") ) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
		else {
			// Same viewer over this class as the other branch; only the output method differs.
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}	
}
