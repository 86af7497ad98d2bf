/*
 * Supplies fixed release metadata to the ReleaseInfo base class. Each overridden getter returns a
 * private static field set once when the class loads, so every instance reports the same values.
 * main passes the class object, not an instance, to JReleaseInfoViewer.
 */
package norvavel;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/*§@BUILD@§*/
public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Date(long) reads the value as milliseconds since the epoch; getBuildDate returns this one
	 * shared object rather than a new Date.
	 */
	private static Date buildDate = new Date(1542148436997l);
	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "NorvaVel";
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

	private static String buildHost = "jenkins 203.0.113.68";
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
	
	// "-t" prints the release info as text, otherwise it is shown in the viewer
	public static void main(String[] args) throws Exception { 
		// The length check runs first, so an empty argument array never reads args[0] and cannot
		// throw ArrayIndexOutOfBoundsException.
		if(args.length != 0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class); view.showText (); 
		} else { 
			// Any first argument other than "-t" also lands here.
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class); view.showInfo (); 
		} 
	}
}
/*§@BUILD@§*/
