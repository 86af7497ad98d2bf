/*
 * Supplies fixed release metadata by overriding getters of the ReleaseInfo base class with
 * constants held in private static fields, and offers a main entry point that passes this class to
 * JReleaseInfoViewer for display. The getters have no side effects and share nothing beyond those
 * constants, so they can be called in any order.
 */
package alvotia;

public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo {

	/**
	 * Every call to getBuildDate returns this same mutable Date instance, so a caller that changes
	 * it changes what later calls see.
	 */
	private static java.util.Date buildDate = new java.util.Date(1542148472012L);

	@Override
	public java.util.Date getBuildDate() {
		return buildDate;
	}

	private static java.lang.String project = "AlvoTia";

	@Override
	public java.lang.String getProject() {
		return project;
	}

	private static java.lang.String buildTimeStamp = "20181113-2334";

	@Override
	public java.lang.String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static java.lang.String copyright = "Example Corp.";

	@Override
	public java.lang.String getCopyright() {
		return copyright;
	}

	private static java.lang.String mail = "contact@vendor.example";

	@Override
	public java.lang.String getMail() {
		return mail;
	}

	private static java.lang.String version = "TS-3.2.0";

	@Override
	public java.lang.String getVersion() {
		return version;
	}

	private static java.lang.String buildRevision = "0";

	@Override
	public java.lang.String getBuildRevision() {
		return buildRevision;
	}

	private static java.lang.String company = "Example Corp.";

	@Override
	public java.lang.String getCompany() {
		return company;
	}

	private static java.lang.String buildHost = "jenkins 10.10.8.68";

	@Override
	public java.lang.String getBuildHost() {
		return buildHost;
	}

	private static java.lang.String buildNumber = "915";

	@Override
	public java.lang.String getBuildNumber() {
		return buildNumber;
	}

	private static java.lang.String home = "http://www.vendor.example";

	@Override
	public java.lang.String getHome() {
		return home;
	}

	// "-t" prints the release info as text, otherwise it is shown in the viewer
	public static void main(final java.lang.String[] args) throws Exception {
		// Only an exact, case-sensitive first argument of -t selects text output; no arguments or
		// any other first argument opens the viewer, and later arguments are ignored.
		if ( (args.length == 0) || !args[0].equals("-t")) {
			final JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		} else {
			final JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}

}
