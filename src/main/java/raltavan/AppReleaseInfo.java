/*
 * Supplies fixed build and release metadata by overriding each getter of the extended release-info
 * base class with a constant held in a private static field. The main method opens a viewer on
 * this class, showing it as text when the first argument is exactly -t and as the info display
 * otherwise.
 */
package raltavan;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
	/**
	 * The build date is given as epoch milliseconds, so it is the same instant no matter when the
	 * program runs.
	 */
	private static Date buildDate = new Date(1542148469715L);
	@Override
	public Date getBuildDate()
	{
		return(buildDate);
	}

	private static String project = "RaltaVan";
	@Override
	public String getProject()
	{
		return(project);
	}

	private static String buildTimeStamp = "20181113-2334";
	@Override
	public String getBuildTimeStamp()
	{
		return(buildTimeStamp);
	}

	private static String copyright = "Example Vendor GmbH.";
	@Override
	public String getCopyright()
	{
		return(copyright);
	}

	private static String mail = "office@vendor.example";
	@Override
	public String getMail()
	{
		return(mail);
	}

	private static String version = "TS-3.2.0";
	@Override
	public String getVersion()
	{
		return(version);
	}

	private static String buildRevision = "0";
	@Override
	public String getBuildRevision()
	{
		return(buildRevision);
	}

	private static String company = "Example Vendor GmbH.";
	@Override
	public String getCompany()
	{
		return(company);
	}

	private static String buildHost = "jenkins 203.0.113.68";
	@Override
	public String getBuildHost()
	{
		return(buildHost);
	}

	private static String buildNumber = "915";
	@Override
	public String getBuildNumber()
	{
		return(buildNumber);
	}

	private static String home = "http://www.vendor.example";
	@Override
	public String getHome()
	{
		return(home);
	}

	public static void main( String[] args )
	    throws Exception
	{
		// The length check comes first so an empty argument array never reaches args[0]; any other
		// first argument, including -T, takes the else branch.
		if( (args.length != 0) && args[0].equals("-t"))
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
		else
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
