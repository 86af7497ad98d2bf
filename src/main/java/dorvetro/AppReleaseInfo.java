/*
 * Supplies fixed release metadata to the ReleaseInfo base class through overridden getters, each
 * returning a private static field set when the class loads. The main method opens a viewer for
 * this class, showing text output when the first argument is "-t" and the info display otherwise.
 */
package dorvetro;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * The long is epoch milliseconds; getBuildDate returns this shared mutable instance itself, so
     * changes a caller makes to it are seen by later calls.
     */
    private static Date    buildDate = new Date(1542148482996L);
    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String  project = "DorveTro";
    @Override
    public String getProject() {
        return project;
    }

    /**
     * Kept as a string separate from buildDate; nothing here keeps the two in agreement.
     */
    private static String  buildTimeStamp = "20181113-2334";
    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String  copyright = "Example Vendor GmbH.";
    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String  mail = "office@vendor.example";
    @Override
    public String getMail() {
        return mail;
    }

    private static String  version = "TS-3.2.0";
    @Override
    public String getVersion() {
        return version;
    }

    private static String  buildRevision = "0";
    @Override
    public String getBuildRevision() {
        return buildRevision;
    }

    private static String  company = "Example Vendor GmbH.";
    @Override
    public String getCompany() {
        return company;
    }

    private static String  buildHost = "jenkins 10.10.8.68";
    @Override
    public String getBuildHost() {
        return buildHost;
    }

    private static String  buildNumber = "915";
    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String  home = "http://www.vendor.example";
    @Override
    public String getHome() {
        return home;
    }


    public static void main(String[] args) throws Exception {
        // Only an exact, case-sensitive "-t" selects text mode; no arguments or any other first
        // argument leads to showInfo.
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
