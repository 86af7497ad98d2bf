package brarira;

/**
 * Release information of the project,
 * providing the specific release entries.
 */
public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo
{
    /**
     * All release values are static, so every instance reports the same data. This constructor has
     * nothing to set up.
     */
    public AppReleaseInfo()
    {
    }
    /**
     * Generated Build Date
    */
    private static java.util.Date buildDate = new java.util.Date(1626359396484L);
    /**
     * @return Generated Build Date
     * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildDate()
    */
    @Override
    public java.util.Date getBuildDate()
    {
        // Every call returns the same static Date object. java.util.Date is mutable, so a change
        // made through the returned value is seen by all later callers and instances.
        return buildDate;
    }
    /**
     * Project name
    */
    private static String project = "BrariRa";
    /**
     * @return Project name
     * @see com.lanbelor.releaseinfo.ReleaseInfo#getProject()
    */
    @Override
    public String getProject()
    {
        return project;
    }
    /**
     * Generated Build Timestamp
    */
    private static String buildTimeStamp = "20210715-1629";
    /**
     * @return Generated Build Timestamp
     * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildTimeStamp()
    */
    @Override
    public String getBuildTimeStamp()
    {
        return buildTimeStamp;
    }
    /**
     * Generated Copyright
    */
    private static String copyright = "Example Vendor GmbH.";
    /**
     * @return Generated Copyright
     * @see com.lanbelor.releaseinfo.ReleaseInfo#getCopyright()
    */
    @Override
    public String getCopyright()
    {
        return copyright;
    }
    /**
     * Generated Mail
    */
    private static String mail = "office@vendor.example";
    /**
     * @return Generated Mail
     * @see com.lanbelor.releaseinfo.ReleaseInfo#getMail()
    */
    @Override
    public String getMail()
    {
        return mail;
    }
    /**
     * Generated Version
    */
    private static String version = "TS-3.3.0-SNAPSHOT";
    /**
     * @return Generated Version
     * @see com.lanbelor.releaseinfo.ReleaseInfo#getVersion()
    */
    @Override
    public String getVersion()
    {
        return version;
    }
    /**
     * Generated Build Revision
    */
    private static String buildRevision = "0";
    /**
     * @return Generated Build Revision
     * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildRevision()
    */
    @Override
    public String getBuildRevision()
    {
        return buildRevision;
    }
    /**
     * Generated Company
    */
    private static String company = "Example Vendor GmbH.";
    /**
     * @return Generated Company
     * @see com.lanbelor.releaseinfo.ReleaseInfo#getCompany()
    */
    @Override
    public String getCompany()
    {
        return company;
    }
    /**
     * Generated Build Host
    */
    private static String buildHost = "jenkins 203.0.113.68";
    /**
     * @return Generated Build Host
     * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildHost()
    */
    @Override
    public String getBuildHost()
    {
        return buildHost;
    }
    /**
     * Generated Build Number
    */
    private static String buildNumber = "1121";
    /**
     * @return Generated Build Number
     * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildNumber()
    */
    @Override
    public String getBuildNumber()
    {
        return buildNumber;
    }
    /**
     * Home page
    */
    private static String home = "http://www.vendor.example";
    /**
     * @return Home page
     * @see com.lanbelor.releaseinfo.ReleaseInfo#getHome()
    */
    @Override
    public String getHome()
    {
        return home;
    }

    /**
     * Start method. If args[0] is the parameter -t, the text release info is shown,
     * otherwise the release info viewer is shown.
     * @param args  the command line arguments
     */
    public static void main(String[] args) throws Exception
    {
        // The length check must come first: && stops there on an empty array, so args[0] is never
        // read when no arguments are given. Only the first argument is looked at, and the match is
        // exact and case-sensitive. Anything else, or no arguments at all, opens the viewer
        // instead.
        if (args.length != 0 && args[0].equals("-t"))
        {
            // Both branches hand the viewer the class object rather than this instance; main never
            // creates an AppReleaseInfo itself.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
        else
        {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }//main
}//class
