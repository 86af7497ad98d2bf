/*
 * Supplies fixed release metadata to the ReleaseInfo base type by overriding each getter to return
 * a private static value set when the class loads. The main method hands this class to
 * JReleaseInfoViewer, which shows the metadata either as info or as text, depending on the first
 * command-line argument.
 */
package selnerio;

import com.lanbelor.releaseinfo.ReleaseInfo;

public class AppReleaseInfo extends ReleaseInfo
{

	/**
	 * Holds an epoch-millisecond value, and the getter returns this same Date object on every
	 * call, so callers should not modify it.
	 */
	static private java.util.Date buildDate = new java.util.Date(1542148475607L);

	@Override
	public java.util.Date getBuildDate()
	{
		return buildDate;
	}

	static private java.lang.String project = "SelneRio";

	@Override
	public java.lang.String getProject()
	{
		return project;
	}

	static private java.lang.String buildTimeStamp = "20181113-2334";

	@Override
	public java.lang.String getBuildTimeStamp()
	{
		return buildTimeStamp;
	}

	static private java.lang.String copyright = "Example Vendor GmbH.";

	@Override
	public java.lang.String getCopyright()
	{
		return copyright;
	}

	static private java.lang.String mail = "office@example-vendor.example";

	@Override
	public java.lang.String getMail()
	{
		return mail;
	}

	static private java.lang.String version = "TS-3.2.0";

	@Override
	public java.lang.String getVersion()
	{
		return version;
	}

	static private java.lang.String buildRevision = "0";

	@Override
	public java.lang.String getBuildRevision()
	{
		return buildRevision;
	}

	static private java.lang.String company = "Example Vendor GmbH.";

	@Override
	public java.lang.String getCompany()
	{
		return company;
	}

	static private java.lang.String buildHost = "jenkins 10.10.8.68";

	@Override
	public java.lang.String getBuildHost()
	{
		return buildHost;
	}

	static private java.lang.String buildNumber = "915";

	@Override
	public java.lang.String getBuildNumber()
	{
		return buildNumber;
	}

	static private java.lang.String home = "http://www.example-vendor.example";

	@Override
	public java.lang.String getHome()
	{
		return home;
	}

    //embedInfoViewerStart

    public static void main(String[] args) throws Exception
    {
        // Only an exact "-t" selects text output, so an empty argument list, "-T" or any other
        // first argument leads to showInfo.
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

	//embedInfoViewerEnd

}
