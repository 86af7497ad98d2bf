/*
 * Holds fixed build and release metadata in private static fields, each read through a matching
 * instance getter. The main method hands this class to a JReleaseInfoViewer and picks a text view
 * or the default info view from the first command-line argument.
 */
package miveno;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
    /**
     * The Date constructor takes milliseconds since the epoch, so the build moment is a constant
     * set when the class loads, not read from the clock.
     */
    private static Date buildDate = new Date(1542148445266L);
    /**
     * The fields are static and never reassigned here, so every instance returns the same values.
     */
    public Date getBuildDate()
    {
        return buildDate;
    }

    private static String project = "MiveNo";
    public String getProject()
    {
        return project;
    }

    private static String buildTimeStamp = "20181113-2334";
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

	private static String version = "TS-3.2.0";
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

    private static String buildHost = "jenkins 10.10.8.68";
    public String getBuildHost()
    {
        return buildHost;
    }

    private static String buildNumber = "915";
    public String getBuildNumber()
    {
        return buildNumber;
    }

    private static String home = "http://www.vendor.example";
    public String getHome()
    {
        return home;
    }

	/**
	 * Main method. Shows the release info.
	 * @param args command line args. If the first arg is -t, the info is shown as text
	 * @throws Exception if the viewer fails
	 */
    public static void main(String[] args) throws Exception
    {
        // The length check runs first so an empty argument array never reaches args[0]; any other
        // first argument, including "-T" since equals is case-sensitive, takes the else branch.
        if((args.length != 0) && (args[0].equals("-t")))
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
