/*
 * Holds fixed release metadata as static fields, each returned through an instance getter on a
 * ReleaseInfo subclass. A main entry point hands the class to a viewer that displays those values.
 */
package welvanex;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo{
    /**
     * An epoch-millisecond constant set once at class load; every getBuildDate call returns this
     * same shared Date instance.
     */
    private static Date buildDate = new Date(1542148399082L);
    public Date getBuildDate(){return buildDate;}
    private static String project = "WelvaNex";
    public String getProject(){return project;}
    private static String buildTimeStamp = "20181113-2333";
    public String getBuildTimeStamp(){return buildTimeStamp;}
    private static String copyright = "Example Vendor Ltd.";
    public String getCopyright(){return copyright;}
    private static String mail = "office@vendor.example";
    public String getMail(){return mail;}
    private static String version = "TS-3.2.0";
    public String getVersion(){return version;}
    private static String buildRevision = "0";
    public String getBuildRevision(){return buildRevision;}
    private static String company = "Example Vendor Ltd.";
    public String getCompany(){return company;}
    private static String buildHost = "jenkins 10.10.8.68";
    public String getBuildHost(){return buildHost;}
    private static String buildNumber = "915";
    public String getBuildNumber(){return buildNumber;}
    private static String home = "http://www.vendor.example";
    public String getHome(){return home;}
    
    // Shows the release info; "-t" prints it as text instead.
    public static void main(String[]args) throws Exception{
        // The length check runs first, so an empty argument list never reads args[0]. Only an
        // exact first argument of -t selects text; any other value falls through to showInfo.
        if(args.length!=0 && args[0].equals("-t")){
            JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }else{
            // Both branches build the viewer the same way, from the class object; only the display
            // call differs.
            JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
