/*
 * Supplies fixed release metadata by overriding the ReleaseInfo getters to return private static
 * constants, and offers a command-line entry point that hands this class to JReleaseInfoViewer for
 * display. No setters exist, so the values stay as initialised at class load.
 */
package bridetra;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{ 

    /**
     * The build date is a count of epoch milliseconds, and getBuildDate returns this same Date
     * instance to every caller.
     */
    private static Date buildDate = new Date(1542148467394L);

    @Override
    public Date getBuildDate()
    {
        return buildDate;
    }
    
    private static String project = "BrideTra";
    @Override
    public String getProject()
    {
        return project;
    }
    
    /**
     * This string is kept apart from buildDate, so neither is derived from the other here.
     */
    private static String buildTimeStamp = "20181113-2334";

    @Override
    public String getBuildTimeStamp()
    {
        return buildTimeStamp;
    }
    
    private static String copyright = "Example Vendor GmbH.";

    @Override
    public String getCopyright()
    {
        return copyright;
    }
    
    private static String mail = "office@vendor.example";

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
    
    private static String company = "Example Vendor GmbH.";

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
    
    private static String home = "http://www.vendor.example";
    
    @Override
    public String getHome()
    {
        return home;
    }
    
    // With "-t" the release info is printed as text, otherwise it is shown in the viewer.
    public static void main(String[] args) throws Exception
    {
        // Checking the length first stops args[0] from throwing when no arguments are given, and
        // any other first argument falls to the viewer branch.
        if((args.length != 0) && (args[0].equals("-t")))
        {
            JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
        else
        {
            JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }

}
