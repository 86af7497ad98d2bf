/*
 * Supplies fixed build and release metadata through eleven overridden getters of ReleaseInfo, each
 * returning a private static field set once when the class loads. The main method passes the class
 * object to a JReleaseInfoViewer to display them.
 */
package norvodex;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
    @Override
    public Date getBuildDate() {
        // Returns the shared Date object itself, so a caller that changes it also changes what
        // later calls return.
        return buildDate;
    }

    /**
     * Date(long) counts milliseconds since the epoch; the value is fixed here, not read from the
     * clock.
     */
    private static Date buildDate = new Date(1542148436306L);

    @Override
    public String getProject() {
        return project;
    }

    private static String project = "NorvoDex";

    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    /**
     * Stored apart from buildDate; nothing here keeps the two consistent.
     */
    private static String buildTimeStamp = "20181113-2333";

    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String copyright = "Example Vendor GmbH.";

    @Override
    public String getMail() {
        return mail;
    }

    private static String mail = "office@vendor.example";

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

    private static String company = "Example Vendor GmbH.";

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

    private static String home = "http://www.vendor.example";

    /**
     * The length check guards args[0] on empty input; any other first argument, including "-T",
     * goes to showInfo.
     */
    public static void main(String[] args) throws Exception {
      // "-t" prints the release info as text, otherwise it is shown in the viewer
      if (args.length != 0 && args[0].equals("-t")) {
          JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
          view.showText();
      } else {
          JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
          view.showInfo();
      }
    }
}
