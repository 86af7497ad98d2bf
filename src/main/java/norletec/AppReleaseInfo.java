/*
 * Supplies fixed build and vendor metadata by overriding each ReleaseInfo getter to return a
 * static field set at class load. main hands this class to a JReleaseInfoViewer for display, and
 * nothing here changes the values afterwards.
 */
package norletec;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * The value is milliseconds since the Unix epoch, and every call returns this same mutable
	 * Date instance, so a caller that changes it changes what later callers see.
	 */
	private static Date buildDate = new Date(1542148420759L);

	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "NorleTec";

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

		// The length check runs first, so an empty argument list goes to the else branch instead
		// of reading args[0]. Only an exact, case-sensitive "-t" selects showText.
		if (args.length != 0 && args[0].equals("-t")) {

			final JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);

			view.showText();
		} else {
			final JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);

			view.showInfo();
		}
	}
}
