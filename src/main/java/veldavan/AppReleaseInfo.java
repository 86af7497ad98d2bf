/*
 * Supplies fixed build and release metadata by overriding each ReleaseInfo getter with a value
 * held in a private static field, so every instance reports the same data. The main method builds
 * a JReleaseInfoViewer on this class and calls showText when the first argument is "-t", otherwise
 * showInfo.
 */
package veldavan;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * The date is stored as epoch milliseconds, and getBuildDate hands back this one shared Date
     * object rather than a new one per call.
     */
    private static Date buildDate = new Date(1542148429546L);
    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    // Project: VeldaVan
    private static String project = "VeldaVan";
    @Override
    public String getProject() {
        return project;
    }

    // Build Time Stamp: 20181113-2333
    private static String buildTimeStamp = "20181113-2333";
    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Vendor GmbH.";
    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@vendor.example";
    @Override
    public String getMail() {
        return mail;
    }

    // Version: TS-3.2.0
    private static String version = "TS-3.2.0";
    @Override
    public String getVersion() {
        return version;
    }

    // Build Revision: 0
    private static String buildRevision = "0";
    @Override
    public String getBuildRevision() {
        return buildRevision;
    }

    private static String company = "Example Vendor GmbH.";
    @Override
    public String getCompany() {
        return company;
    }

    // Build Host: jenkins 10.10.8.68
    private static String buildHost = "jenkins 10.10.8.68";
    @Override
    public String getBuildHost() {
        return buildHost;
    }

    // Build Number: 915
    private static String buildNumber = "915";
    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.vendor.example";
    @Override
    public String getHome() {
        return home;
    }

    public static void main(String[] args) throws Exception {
        // The length check runs first so an empty argument array reaches the else branch instead
        // of failing on args[0]; any other first argument also ends there.
        if (args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }

}
