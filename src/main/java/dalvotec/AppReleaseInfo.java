/*
 * Supplies fixed build, project and vendor details to the release-info base class, with each
 * overridden getter returning one static constant. main displays these details through a viewer,
 * either as text or through showInfo.
 */
package dalvotec;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
	/**
	 * Built once from a millisecond epoch constant, so every call returns the same Date instance.
	 */
	static private Date buildDate = new Date(1542148496207l);

	@Override
	public Date getBuildDate()
	{
		return buildDate;
	}

	static private String project = "DalvoTec";

	@Override
	public String getProject()
	{
		return project;
	}

	static private String buildTimeStamp = "20181113-2334";

	@Override
	public String getBuildTimeStamp()
	{
		return buildTimeStamp;
	}

	static private String copyright = "Example Corp.";

	@Override
	public String getCopyright()
	{
		return copyright;
	}

	static private String mail = "office@vendor.example";

	@Override
	public String getMail()
	{
		return mail;
	}

	static private String version = "TS-3.2.0";

	@Override
	public String getVersion()
	{
		return version;
	}

	static private String buildRevision = "0";

	@Override
	public String getBuildRevision()
	{
		return buildRevision;
	}

	static private String company = "Example Corp.";

	@Override
	public String getCompany()
	{
		return company;
	}

	static private String buildHost = "jenkins 10.10.8.68";

	@Override
	public String getBuildHost()
	{
		return buildHost;
	}

	static private String buildNumber = "915";

	@Override
	public String getBuildNumber()
	{
		return buildNumber;
	}

	static private String home = "http://www.vendor.example";

	@Override
	public String getHome()
	{
		return home;
	}

	/** Zum Testen dieser Klasse einfach starten. Kann als Startklasse ausgeführt werden. */
	public static void main(String[] args) throws Exception
	{
		// The length check keeps args[0] from throwing when no arguments are given; only an exact,
		// case-sensitive "-t" selects text output.
		if (args.length != 0 && args[0].equals("-t"))
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
		else
		{
			// Any other argument, or none, shows the details through showInfo.
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
