/*
 * Supplies fixed build and release metadata for the extended release-info type, with instance
 * getters that return static constants, and lets the class run as a program to show that metadata.
 * main passes the class object to a viewer and picks dialog or plain-text output from the first
 * argument.
 */
package drarolia;

import com.lanbelor.releaseinfo.ReleaseInfo;

public class AppReleaseInfo extends ReleaseInfo
{
    /**
     * The build instant is stored as milliseconds since the epoch, and getBuildDate hands out this
     * one shared Date object itself.
     */
    private static java.util.Date buildDate = new java.util.Date(1542148391135L);

    public java.util.Date getBuildDate()
    {
       return buildDate;
    }

    /**
     * Every metadata field is static, so all instances report identical values.
     */
    private static String project = "DraroLia";

    public String getProject()
    {
       return project;
    }

    private static String buildTimeStamp = "20181113-2333";

    public String getBuildTimeStamp()
    {
       return buildTimeStamp;
    }

    private static String copyright = "Example Medical GmbH.";

    public String getCopyright()
    {
       return copyright;
    }

    private static String mail = "office@example-medical.example";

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

    private static String company = "Example Medical GmbH.";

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

    private static String home = "http://www.example-medical.example";

    public String getHome()
    {
       return home;
    }

    /**
     * Shows the dialog or writes to the console.
     * @param args[0] "-t" to write to the console without opening a dialog
     */
    public static void main(String[] args) throws Exception
    {
        // Only an exact, case-sensitive "-t" as the first argument selects text output. No
        // arguments, or any other first argument, fall through to the dialog, and later arguments
        // are ignored.
        if (args.length==0 || !args[0].equals("-t"))
        {
            // Both branches build the same viewer from the class object and differ only in the
            // display call.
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
