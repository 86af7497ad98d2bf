/*
 * Supplies fixed release metadata through the ReleaseInfo getters, each of which returns a private
 * static constant, and provides a command-line entry point. That entry point hands this class to
 * JReleaseInfoViewer, and the first argument decides whether showInfo or showText runs.
 */
package cybetix;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo
{
    /**
     * Built from a fixed count of milliseconds since the epoch, and held in one static Date shared
     * by every instance.
     */
    private static Date buildDate = new Date(1542148492262L);
    /**
     * Each call returns that same static Date object.
     */
    @Override
    public Date getBuildDate() { return buildDate; }

    private static String project = "CybeTix";
    @Override
    public String getProject() { return AppReleaseInfo.project; }

    private static String buildTimeStamp = "20181113-2334";
    @Override
    public String getBuildTimeStamp() { return AppReleaseInfo.buildTimeStamp; }

    private static String copyright = "Acme Software GmbH.";
    @Override
    public String getCopyright() { return AppReleaseInfo.copyright; }

    private static String mail = "office@acme-software.example";
    @Override
    public String getMail() { return AppReleaseInfo.mail; }

    private static String version = "TS-3.2.0";
    @Override
    public String getVersion() { return AppReleaseInfo.version; }

    private static String buildRevision = "0";
    @Override
    public String getBuildRevision() { return AppReleaseInfo.buildRevision; }

    private static String company = "Acme Software GmbH.";
    @Override
    public String getCompany() { return AppReleaseInfo.company; }

    private static String buildHost = "jenkins 10.10.8.68";
    @Override
    public String getBuildHost() { return AppReleaseInfo.buildHost; }

    private static String buildNumber = "915";
    @Override
    public String getBuildNumber() { return AppReleaseInfo.buildNumber; }

    private static String home = "http://www.acme-software.example";
    @Override
    public String getHome() { return AppReleaseInfo.home; }

    /**
     * Only the first argument is inspected, and any further arguments are ignored.
     */
    public static void main(String[] args) throws Exception
    {
        // Checking the length first keeps args[0] from being read when no arguments are given; any
        // other value, including "-T", lands here.
        if (0 == args.length || !args[0].equals("-t"))
        {
            // The viewer receives the class object rather than an instance.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
            return;
        }

        // Reached only when the first argument is exactly "-t".
        JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
        view.showText();
    }

}
