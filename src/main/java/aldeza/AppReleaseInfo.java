/*
 * Supplies fixed release details by overriding each ReleaseInfo getter to return a static
 * constant, and its main passes this class to a viewer that prints or displays them.
 */
package aldeza;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * The Date constructor takes milliseconds since the epoch, so this is a fixed instant, not the
	 * current time.
	 */
	private static Date buildDate = new Date( 1542148422196L );

	@Override
	public Date getBuildDate() {
	return buildDate;
	}

	private static String project = "AldeZa";

	@Override
	public String getProject() {
	return project;
	}

	private static String buildTimeStamp = "20181113-2333";

	@Override
	public String getBuildTimeStamp() {
	return buildTimeStamp;
	}

	private static String copyright = "Acme Imaging AG.";

	@Override
	public String getCopyright() {
	return copyright;
	}

	private static String mail = "office@acme-imaging.example";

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

	private static String company = "Acme Imaging AG.";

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

	private static String home = "http://www.acme-imaging.example";

	@Override
	public String getHome() {
	return home;
	}

	/**
	 * The length test guards args[0], so with no arguments, or any first argument other than -t,
	 * control falls through to the viewer display.
	 */
	public static void main(String args[]) throws Exception {

	// "-t" prints the release info as text instead of showing the viewer
	if( args.length != 0 && args[0].equals( "-t" ) ) {

		// Both branches pass the class object rather than an instance and differ only in which
		// show method they call.
		JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
		view.showText();

		}
		else {

		JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
		view.showInfo();

		}

	}
}
