/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a private static
 * constant, and its main method hands this class to a JReleaseInfoViewer that shows the data as
 * text or as info.
 */
package ralravan;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Each getter returns the field declared just after it; static fields are set when the class
 * loads, so every instance reports the same values.
 */
public class AppReleaseInfo extends ReleaseInfo {

    @Override
    public Date getBuildDate() {
        return buildDate;
    }
    /**
     * The value counts milliseconds since the Unix epoch, as java.util.Date expects.
     */
    private static Date buildDate = new Date(1542148464448L);

    @Override
    public String getProject() {
        return project;
    }
    private static String project = "SpiritHL7Consumer";

    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }
    private static String buildTimeStamp = "20181113-2334";

    @Override
    public String getCopyright() {
        return copyright;
    }
    private static String copyright = "Example Software GmbH.";

    @Override
    public String getMail() {
        return mail;
    }
    private static String mail = "office@example-software.example";

    @Override
    public String getVersion() {
        return version;
    }
    private static String version = "TS-3.2.0";

    @Override
    public String getBuildRevision() {
        return buildRevision;
    }
    private static String buildRevision = "0";

    @Override
    public String getCompany() {
        return company;
    }
    private static String company = "Example Software GmbH.";

    @Override
    public String getBuildHost() {
        return buildHost;
    }
    private static String buildHost = "jenkins 10.10.8.68";

    @Override
    public String getBuildNumber() {
        return buildNumber;
    }
    private static String buildNumber = "915";

    @Override
    public String getHome() {
        return home;
    }
    private static String home = "http://www.example-software.example";

    /**
     * The application entry point.
     *
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Exception {
        // The length check runs first so args[0] is never read from an empty array; only an exact
        // first argument "-t" chooses showText, and anything else falls through to showInfo.
        if ((args.length != 0) && (args[0].equals("-t"))) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }

}
