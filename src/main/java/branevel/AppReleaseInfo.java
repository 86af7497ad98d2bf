package branevel;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Shows the release-specific info of the application
 */
public class AppReleaseInfo extends ReleaseInfo 
{
    /**
     * Milliseconds since the epoch, as java.util.Date expects; the literal needs the long suffix
     * because it is far beyond the int range.
     */
    private static Date buildDate = new Date(1542148435224l);
    /**
     * Get the date of the build
     * @return Date
     */
    public Date getBuildDate()
    {
        return buildDate;
    }
    
    private static String project = "BraneVel";
    /**
     * Get the name of the project
     * @return String
     */
    public String getProject()
    {
        return project;
    }
    
    private static String buildTimeStamp = "20181113-2333";
    /**
     * Get the build time/date stamp
     */
    public String getBuildTimeStamp()
    {
        return buildTimeStamp;
    }
    
    private static String copyright = "Example Medical GmbH.";
    /**
     * Get the copyright
     */
    public String getCopyright()
    {
        return copyright;
    }
    
    private static String mail = "office@example-medical.example";
    /**
     * Get the email adress
     */
    public String getMail()
    {
        return mail;
    }
    
    private static String version = "TS-3.2.0";
    /**
     * Get the release specific version
     */
    public String getVersion()
    {
        return version;
    }
    
    private static String buildRevision = "0";
    /**
     * Get the build revision
     */
    public String getBuildRevision()
    {
        return buildRevision;
    }
    
    private static String company = "Example Medical GmbH.";
    /**
     * Get the company
     * @return String
     */
    public String getCompany()
    {
        return company;
    }
    
    private static String buildHost = "jenkins 10.10.8.68";
    /**
     * Build Host
     * @return String
     */
    public String getBuildHost()
    {
        return buildHost;
    }
    
    /**
     * Kept as a String like the other build fields, so callers get it as text rather than a
     * number.
     */
    private static String buildNumber = "915";
    /**
     * Build Number
     * @return String
     */
    public String getBuildNumber()
    {
        return buildNumber;
    }

    private static String home = "http://www.example-medical.example";
    /**
     * Get the homepage
     * @return String
     */
    public String getHome()
    {
        return home;
    }

    /**
     * Entry point for showing this release info on its own; see the argument check below.
     */
    public static void main(String[] args)
    throws Exception
    {
        // Only an exact, case-sensitive "-t" as the first argument selects text output. No
        // arguments, or any other first argument, opens the info view, and further arguments are
        // ignored.
        if (args.length == 0 || !args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
        else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }
}
