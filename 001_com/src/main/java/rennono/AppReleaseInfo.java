package rennono;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Every value is a static field fixed when the class is built, so each override returns the same
 * value for every instance.
 */
public class AppReleaseInfo extends ReleaseInfo
{
	/**
	 * Milliseconds since the epoch, set once at class load rather than read from the clock.
	 */
	private static Date buildDate = new Date(1542148432593L);
	@Override
	public Date getBuildDate()
	{
		return buildDate;
	}
	private static String project = "RennoNo";
	@Override
	public String getProject()
	{
		return project;
	}
	private static String buildTimeStamp = "20181113-2333";
	@Override
	public String getBuildTimeStamp()
	{
		return buildTimeStamp;
	}
	private static String copyright = "ExampleCorp GmbH.";
	@Override
	public String getCopyright()
	{
		return copyright;
	}
	private static String mail = "office@examplecorp.example";
	@Override
	public String getMail()
	{
		return mail;
	}
	private static String version = "TS-3.2.0";
	@Override
	public String getVersion()
	{
		return version;
	}
	private static String buildRevision = "0";
	@Override
	public String getBuildRevision()
	{
		return buildRevision;
	}
	private static String company = "ExampleCorp GmbH.";
	@Override
	public String getCompany()
	{
		return company;
	}
	private static String buildHost = "jenkins 10.10.8.68";
	@Override
	public String getBuildHost()
	{
		return buildHost;
	}
	private static String buildNumber = "915";
	@Override
	public String getBuildNumber()
	{
		return buildNumber;
	}
	private static String home = "http://www.examplecorp.example";
	@Override
	public String getHome()
	{
		return home;
	}

	public static void main(String[] args) throws Exception
	{
		// Only an exact "-t" as the first argument selects text output. No arguments, or any other
		// first argument, shows the info view instead. Any later arguments are ignored.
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
