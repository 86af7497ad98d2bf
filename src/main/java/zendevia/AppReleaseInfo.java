/*
 * Supplies fixed release details through getters, each returning a private static field set when
 * the class loads. The main entry point passes this class to a viewer, which shows the details
 * either as text or in a window.
 */
package zendevia;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class
AppReleaseInfo extends ReleaseInfo
{
public Date
getBuildDate()
{
return buildDate;
}

/**
 * The same Date instance is returned by every call to getBuildDate, so a change made to it through
 * one caller is seen by later callers.
 */
private static Date buildDate = new Date(1542148449300L);

public String
getProject()
{
return project;
}

private static String project = "ZendeVia";

public String
getBuildTimeStamp()
{
return buildTimeStamp;
}

private static String buildTimeStamp = "20181113-2334";

public String
getCopyright()
{
return copyright;
}

private static String copyright = "Example Vendor Ltd.";

public String
getMail()
{
return mail;
}

private static String mail = "office@vendor.example";

public String
getVersion()
{
return version;
}

private static String version = "TS-3.2.0";

public String
getBuildRevision()
{
return buildRevision;
}

private static String buildRevision = "0";

public String
getCompany()
{
return company;
}

private static String company = "Example Vendor Ltd.";

public String
getBuildHost()
{
return buildHost;
}

private static String buildHost = "jenkins 10.10.8.68";

public String
getBuildNumber()
{
return buildNumber;
}

private static String buildNumber = "915";

public String
getHome()
{
return home;
}

private static String home = "http://www.vendor.example";

/** *****************************************************************************
 * Main ()
 *
 * Main routine. Shows the release info as text with "-t", otherwise in a window.
 * 
 * @param	args	Arguments.
 */
public static void
main(String[] args) throws Exception
{
JReleaseInfoViewer view;
// Any first argument other than exactly -t, including no argument, selects the window. The length
// test comes first so args[0] is never read on an empty array.
if	((args.length == 0) || (!args[0].equals("-t")))
	{
	view = new JReleaseInfoViewer(AppReleaseInfo.class);
	view.showInfo();
	}
else
	{
	view = new JReleaseInfoViewer(AppReleaseInfo.class);
	view.showText();
	}
}

}
