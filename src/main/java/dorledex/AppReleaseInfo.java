/*
 * Supplies fixed release metadata (project, version, build details and vendor contact fields)
 * through ReleaseInfo's getters, each returning a private static value set when the class loads.
 * main hands this class to a viewer, which either shows the information or prints it as text,
 * depending on the first command-line argument.
 */
package dorledex;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * Held as epoch milliseconds and built once, when the class loads.
     */
    private static java.util.Date buildDate = new java.util.Date(1542148390040L);
    @Override public java.util.Date getBuildDate() {
        return buildDate;
    }

    private static String project = "DorleDex";
    @Override public String getProject() {
        return project;
    }

    private static String buildTimeStamp = "20181113-2333";
    @Override public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Vendor GmbH.";
    @Override public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@vendor.example";
    @Override public String getMail() {
        return mail;
    }

    /**
     * Version, revision and build number are kept as strings and returned unparsed.
     */
    private static String version = "TS-3.2.0";
    @Override public String getVersion() {
        return version;
    }

    private static String buildRevision = "0";
    @Override public String getBuildRevision() {
        return buildRevision;
    }

    private static String company = "Example Vendor GmbH.";
    @Override public String getCompany() {
        return company;
    }

    private static String buildHost = "jenkins 203.0.113.68";
    @Override public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "915";
    @Override public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.vendor.example";
    @Override public String getHome() {
        return home;
    }

    public static void main(String[] args) throws Exception {
        // Only an exact first argument of "-t" selects text output; no arguments, or any other
        // first argument, opens the info view.
        if (args.length == 0 || !args[0].equals("-t")) {
            // The viewer receives the class object rather than an instance.
            final JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        } else {
            final JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }

}
