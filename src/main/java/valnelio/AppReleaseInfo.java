/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a private static
 * value set in this class. Because the fields are static and never reassigned here, every instance
 * reports the same values. The main method hands this class to a JReleaseInfoViewer and picks a
 * text or an info display from the first argument.
 */
package valnelio;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo 
{
    /**
     * The getter returns this one Date object on every call, so a caller that changes it through
     * setTime changes what every later call sees.
     */
    private static Date buildDate = new Date(1542148472785L);
    @Override
    public Date getBuildDate()
    {
        return buildDate;
    }

    private static String project = "ValneLio";
    @Override
    public String getProject()
    {
        return project;
    }

    private static String buildTimeStamp = "20181113-2334";
    @Override
    public String getBuildTimeStamp()
    {
        return buildTimeStamp;
    }

    private static String copyright = "Example Vendor Corp.";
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

    private static String company = "Example Vendor Corp.";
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

    /**
     * Console launcher.
     * 
     * @param args command line arguments
     * @throws Exception could be thrown while any error occurred 
     */
    public static void main(String[] args) throws Exception
    {
        // The length test runs first so an empty argument list never reaches args[0]; only an
        // exact, case-sensitive "-t" picks showText, while anything else, such as "-T" or no
        // arguments, falls to showInfo.
        if (args.length != 0 && args[0].equals("-t"))
        {
            // The viewer receives the class object, not an instance of it.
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
