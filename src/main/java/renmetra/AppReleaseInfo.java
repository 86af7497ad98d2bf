/*
 * Supplies fixed release and build metadata by overriding the ReleaseInfo getters, each returning
 * a static constant set when the class loads. Because the fields are static, every instance
 * reports the same values. The main method passes this class to a viewer, which displays the
 * metadata either as text or through showInfo, depending on the first argument.
 */
package renmetra;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Release information for the RenmeTra.
 */
public class AppReleaseInfo extends ReleaseInfo {
    /**
     * The build moment is held as milliseconds since the epoch, the form the java.util.Date
     * constructor takes.
     */
    private static Date buildDate = new Date(1542148392136L);
    public Date getBuildDate() { return buildDate; }
    
    private static String project = "RenmeTra";
    public String getProject() { return project; }
    
    private static String buildTimeStamp = "20181113-2333";
    public String getBuildTimeStamp() { return buildTimeStamp; }
    
    private static String copyright = "Sample Vendor GmbH.";
    public String getCopyright() { return copyright; }
    
    private static String mail = "office@sample-vendor.example";
    public String getMail() { return mail; }
    
    private static String version = "TS-3.2.0";
    public String getVersion() { return version; }

    private static String buildRevision = "0";
    public String getBuildRevision() {return buildRevision;}

    private static String company = "Sample Vendor GmbH.";
    public String getCompany() { return company; }

    private static String buildHost = "jenkins 203.0.113.68";
    public String getBuildHost() { return buildHost; }

    private static String buildNumber = "915";
    public String getBuildNumber() { return buildNumber; }

    private static String home = "http://www.sample-vendor.example";
    public String getHome() { return home; }


    public static void main(String[] args) throws Exception {
        JReleaseInfoViewer view;
        
        // Only an exact first argument of -t selects the text output, and any other argument or
        // none falls to showInfo. The length check comes first so that an empty array never
        // reaches args[0].
        if (args.length!=0 && args[0].equals("-t")) {
            view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
