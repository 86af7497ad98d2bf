package torviria;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * This class represents the application release info. This info is used to identify the exact version
 * of the application.
 */
public class AppReleaseInfo extends ReleaseInfo{
   

    /**
     * Get the build date of the application.
     * @return ReleaseInfo build date
     */    
    private static Date buildDate = new Date(1542148451650L);
    /**
     * All values are held in static fields, so every instance of this class reports the same
     * release info.
     */
    @Override
    public Date getBuildDate(){
        // This returns the shared static Date object itself, so a caller that changes it, for
        // example with setTime, changes the build date that every instance reports afterwards.
        return buildDate;
    }

    /**
     * Get the project name of the application.
     * @return ReleaseInfo project name
     */    
    private static String project = "TorviRia";
    @Override
    public String getProject(){
        return project;
    }

    /**
     * Get the build timestamp of the application. The format is YYYYMMDD-hhmm.
     * @return ReleaseInfo build timestamp
     */    
    private static String buildTimeStamp = "20181113-2334";
    @Override
    public String getBuildTimeStamp(){
        return buildTimeStamp;
    }

    /**
     * Get the copyright info of the application.
     * @return ReleaseInfo copyright
     */    
    private static String copyright = "Example Vendor Ltd.";
    @Override
    public String getCopyright(){
        return copyright;
    }

    /**
     * Get the mail address of the application manufacturer.
     * @return ReleaseInfo mail address
     */    
    private static String mail = "office@vendor.example";
    @Override
    public String getMail(){
        return mail;
    }

    /**
     * Get the version string of the application.
     * @return ReleaseInfo version
     */    
    private static String version = "TS-3.2.0";
    @Override
    public String getVersion() {
        return version;
    }

    /**
     * Get the build revision of this application.
     * @return ReleaseInfo build revision
     */    
    private static String buildRevision = "0";
    @Override
    public String getBuildRevision() {
        return buildRevision;
    }

    /**
     * Get the company of the application manufacturer.
     * @return ReleaseInfo company
     */    
    private static String company = "Example Vendor Ltd.";
    @Override
    public String getCompany() {
        return company;
    }

    /**
     * Get the build host name.
     * @return ReleaseInfo host name of build system
     */    
    private static String buildHost = "jenkins 10.10.8.68";
    @Override
    public String getBuildHost() {
        return buildHost;
    }

    /**
     * Get the number of this build.
     * @return ReleaseInfo build number
     */    
    private static String buildNumber = "915";
    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    /**
     * Get the Home address of the build manufacturer.
     * @return ReleaseInfo home address
     */    
    private static String home = "http://www.vendor.example";
    @Override
    public String getHome() {
        return home;
    }  

    public static void main(String[] args) throws Exception {
       
        // The length test runs first so args[0] is never read from an empty array. Only an exact,
        // case-sensitive "-t" as the first argument selects text output; anything else, including
        // "-T", shows the info view, and extra arguments are ignored.
        if (args.length == 0 || !args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }
}
