package brarira;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Every field is static, so all instances report the same fixed values.
 */
public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * The constructor takes milliseconds since the epoch; the long literal needs its l suffix,
	 * since the value does not fit in an int.
	 */
	private static Date buildDate = new Date(1542148431071l);
	public Date getBuildDate() {
		return buildDate;
	}
	private static String project = "BrariRa";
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
	private static String buildHost = "jenkins 10.10.8.68";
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

	public static void main (String[] args) throws Exception {
		// Length is checked first so an empty argument list never indexes args[0]; only an exact
		// "-t" selects text output, and anything else shows the info view.
		if ((args.length != 0) && (args[0].equals("-t"))) {
			JReleaseInfoViewer view= new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
		else {
			JReleaseInfoViewer view= new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}

}
