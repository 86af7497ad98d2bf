package prineto;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Release information of this application.
 * <br>
 * When started from the command line with the parameter -t, the content is
 * shown as text. If no parameter is given, a graphical window will open to
 * show its content.
 */

public class AppReleaseInfo extends ReleaseInfo {

    //---------- implementation of attributes -----------

    private static Date buildDate = new Date(1542148394047l);
    /**
     * All values are static fields, so every instance reports the same release data.
     */
    @Override
    public  Date getBuildDate() {
        return buildDate;
    }
    private static String project = "PrineTo";
    @Override
    public  String getProject() {
        return project;
    }
    private static String buildTimeStamp = "20181113-2333";
    @Override
    public  String getBuildTimeStamp() {
        return buildTimeStamp;
    }
    private static String copyright = "Example Company GmbH.";
    @Override
    public  String getCopyright() {
        return copyright;
    }
    private static String mail = "office@company.example";
    @Override
    public  String getMail() {
        return mail;
    }
    private static String version = "TS-3.2.0";
    @Override
    public  String getVersion() {
        return version;
    }
    private static String buildRevision = "0";
    @Override
    public  String getBuildRevision() {
        return buildRevision;
    }
    private static String company = "Example Company GmbH.";
    @Override
    public  String getCompany() {
        return company;
    }
    private static String buildHost = "jenkins 10.10.8.68";
    @Override
    public  String getBuildHost() {
        return buildHost;
    }
    private static String buildNumber = "915";
    @Override
    public  String getBuildNumber() {
        return buildNumber;
    }
    private static String home = "http://www.company.example";
    @Override
    public  String getHome() {
        return home;
    }

    //---------- main method -----------
    public static void main (String[] args) throws Exception{
        JReleaseInfoViewer view;

        // The length check comes first so that a start without arguments never reads args[0]. Only
        // the first argument is looked at, and anything other than exactly "-t" opens the window.
        if (args.length != 0 && args[0].equals("-t")) {
            // Both branches give the viewer this class and differ only in how the content is
            // shown.
            view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
