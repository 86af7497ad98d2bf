/*
 * Supplies fixed release metadata as static values, each returned by its own instance getter, and
 * a command-line entry that shows it through a viewer built from this class. main picks the view
 * from its arguments: an exact "-t" as the first argument selects the text view, and anything
 * else, including no arguments, selects the info view.
 */
package rennono;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{

	/**
	 * The Date constructor takes milliseconds since the epoch, so this value is fixed at class
	 * load.
	 */
	private static Date buildDate = new Date(1626359397815l);

	public Date getBuildDate()
	{
		return buildDate;
	}

	private static String project = "RennoNo";

	public String getProject()
	{
		return project;
	}

	private static String buildTimeStamp = "20210715-1629";

	public String getBuildTimeStamp()
	{
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor GmbH.";

	public String getCopyright()
	{
		return copyright;
	}

	private static String mail = "office@vendor.example";

	public String getMail()
	{
		return mail;
	}

	private static String version = "TS-3.3.0-SNAPSHOT";

	public String getVersion()
	{
		return version;
	}

	private static String buildRevision = "0";

	public String getBuildRevision()
	{
		return buildRevision;
	}

	private static String company = "Example Vendor GmbH.";

	public String getCompany()
	{
		return company;
	}

	private static String buildHost = "jenkins 203.0.113.68";

	public String getBuildHost()
	{
		return buildHost;
	}

	private static String buildNumber = "1121";

	public String getBuildNumber()
	{
		return buildNumber;
	}

	private static String home = "http://www.vendor.example";

	public String getHome()
	{
		return home;
	}

	public AppReleaseInfo()
	{
		super();
	}


	public static void main(String[] args) throws Exception
	{
		// The length check runs first and short-circuits, so args[0] is never read from an empty
		// array.
		if ((args.length == 0) || !args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
		else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}
}
