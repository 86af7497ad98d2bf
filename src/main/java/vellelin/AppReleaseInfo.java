/*
 * Holds fixed release metadata for the application as static values, each exposed through an
 * instance getter on a ReleaseInfo subclass. A command-line entry point hands this class to a
 * viewer, which displays the information either normally or as text depending on the first
 * argument.
 */
package vellelin;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * The getter returns this shared Date object itself, so a caller that mutates it changes the
	 * value every later caller sees.
	 */
	private static Date buildDate	            = new Date(1542148485639L);

	public Date   getBuildDate()	{ return buildDate ; }

	private static String project = "VelleLin";

	public String getProject() { return project ; }

	private static String buildTimeStamp = "20181113-2334";

	public String getBuildTimeStamp() { return buildTimeStamp ; }

	private static String copyright = "Example Vendor GmbH.";

	public String getCopyright() { return copyright ; }

	private static String mail = "office@vendor.example";

	public String getMail() { return mail ; }

	private static String version = "TS-3.2.0";

	public String getVersion() { return version ; }

	private static String buildRevision = "0";

	public String getBuildRevision() { return buildRevision ; }

	private static String company = "Example Vendor GmbH.";

	public String getCompany() { return company ; }

	private static String buildHost = "jenkins 10.10.8.68";

	public String getBuildHost() { return buildHost ; }

	private static String buildNumber = "915";

	public String getBuildNumber() { return buildNumber ; }

	private static String home = "http://www.vendor.example";

	public String getHome() { return home ; }



	/**
	 * Information display
	 */
	public static void main(String[] args) throws Exception
	{
		// No argument, or any first argument other than exactly "-t", selects the normal viewer;
		// args[0] is read only when args.length is nonzero because || short-circuits.
		if (args.length == 0
		 || ! args[0].equals("-t"))
	 	{
			// normal release information viewer
			JReleaseInfoViewer view =
				new JReleaseInfoViewer(AppReleaseInfo.class);

			view.showInfo();
		}
		else
		{
			// text only output
			JReleaseInfoViewer view =
				new JReleaseInfoViewer(AppReleaseInfo.class);

			view.showText();
		}
	}

}
