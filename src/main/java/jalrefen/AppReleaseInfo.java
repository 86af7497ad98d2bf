package jalrefen;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * The class for getting the information about versions, build time, build hosts etc.
 *
 * <p>This class contains only generic information and constants that are specific for every single application.
 */
public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * The value is in milliseconds since the epoch. Nothing ties it to buildTimeStamp, so the two
	 * must be edited together.
	 */
	private static Date buildDate = new Date (1542148423343L);

	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	/**
	 * These fields are static, so every instance reports the same values.
	 */
	private static String project = "JalreFen";

	@Override
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "20181113-2333";

	@Override
	public String getBuildTimeStamp() {
		return  buildTimeStamp;
	}

	private static String copyright = "Example Vendor Ltd.";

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

	private static String company = "Example Vendor Ltd.";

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

	/**
	 * Shows the release information through the JReleaseInfoViewer class; with "-t" as text.
	 */
	public static void main(String[] args) throws Exception
	{
		// Only an exact first argument of "-t" selects the text output. No arguments, or any other
		// first argument, falls through to showInfo, and any further arguments are ignored.
		if (args.length == 0 || !args[0].equals("-t"))
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
		else
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}

}
