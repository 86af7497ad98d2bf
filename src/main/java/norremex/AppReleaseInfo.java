/*
 * Supplies fixed release metadata to a release-info base class. Each value sits in a private
 * static field, and the matching overriding getter returns it unchanged. The main method hands
 * this class to a viewer, which either prints the details as text or opens a window, depending on
 * the first argument.
 */
package norremex;

public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo {
    /**
     * The value is a count of milliseconds since the epoch. The object is created once when the
     * class loads, so every call to getBuildDate returns the same Date instance.
     */
    private static java.util.Date buildDate = new java.util.Date(1542148446082l);

    @Override
    public java.util.Date getBuildDate() {
        return buildDate;
    }

    private static java.lang.String project = "NorreMex";

    @Override
    public java.lang.String getProject() {
        return project;
    }

    /**
     * This string is set separately from buildDate, so nothing in the code keeps the two in step.
     */
    private static java.lang.String buildTimeStamp = "20181113-2334";

    @Override
    public java.lang.String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static java.lang.String copyright = "Acme Health Ltd.";

    @Override
    public java.lang.String getCopyright() {
        return copyright;
    }

    private static java.lang.String mail = "office@acme-health.example";

    @Override
    public java.lang.String getMail() {
        return mail;
    }

    private static java.lang.String version = "TS-3.2.0";

    @Override
    public java.lang.String getVersion() {
        return version;
    }

    private static java.lang.String buildRevision = "0";

    @Override
    public java.lang.String getBuildRevision() {
        return buildRevision;
    }

    private static java.lang.String company = "Acme Health Ltd.";

    @Override
    public java.lang.String getCompany() {
        return company;
    }

    private static java.lang.String buildHost = "jenkins 10.10.8.68";

    @Override
    public java.lang.String getBuildHost() {
        return buildHost;
    }

    private static java.lang.String buildNumber = "915";

    @Override
    public java.lang.String getBuildNumber() {
        return buildNumber;
    }

    private static java.lang.String home = "http://www.acme-health.example";

    @Override
    public java.lang.String getHome() {
        return home;
    }

    /**
     * Shows the release info as text when started with "-t", otherwise in the viewer window.
     */
    public static void main(String[] args) throws Exception {
        // The length check runs first so an empty argument array never reaches args[0]. Any other
        // first argument, such as "-x", falls through to the window branch.
        if ((args.length != 0) && args[0].equals("-t")) {
            // Both branches build the viewer the same way and differ only in which display method
            // they call.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
