/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a static field
 * set when the class loads, so every instance reports the same values. The main method hands this
 * class to a JReleaseInfoViewer and picks the output form from the first command-line argument.
 */
package galsaro;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    // -- build date -- //
    private static Date buildDate = new Date(1542148488101L);
    /**
     * Each call returns the same static Date object rather than a new one, so all instances and
     * callers share it.
     */
    @Override
    public Date getBuildDate( ) {
        return buildDate;
    }
            
    // -- project name -- //
    private static String project = "GalsaRo";
    @Override
    public String getProject( ) {
        return project;
    }
    
    // -- buildTimeStamp -- //
    private static String buildTimeStamp = "20181113-2334";
    @Override
    public String getBuildTimeStamp( ) {
        return buildTimeStamp;
    }
 
    // -- copyright -- //
    private static String copyright = "Example Vendor Inc.";
    @Override
    public String getCopyright( ) {
        return copyright;
    }
    
    
    // -- Mail address -- //
    private static String mail = "office@vendor.example";
    @Override
    public String getMail( ) {
        return mail;
    }
    
    
    // -- version combined -- //
    private static String version = "TS-3.2.0";
    @Override
    public String getVersion( ) {
        return version;
    }

    // -- build revision -- //
    private static String buildRevision = "0";
    @Override
    public String getBuildRevision( ) {
        return buildRevision;
    }
    
    // -- company -- //
    private static String company = "Example Vendor Inc.";
    @Override
    public String getCompany( ) {
        return company;
    }
    

    // -- build host -- //
    private static String buildHost = "jenkins 10.10.8.68";
    @Override
    public String getBuildHost( ) {
        return buildHost;
    }



    // -- build number -- //
    private static String buildNumber = "915";
    @Override
    public String getBuildNumber( ) {
        return buildNumber;
    }
    
    // -- home -- //
    private static String home = "http://www.vendor.example";
    @Override
    public String getHome( ) {
        return home;
    }    
  
    public static void main( String[] args ) throws Exception {
        // The length test runs first so that an empty argument list takes the else branch instead
        // of indexing args[0]; the match is exact and case-sensitive, so "-t" selects text output
        // while "-T" or "-x" falls through.
        if ( args.length != 0 && args[0].equals("-t") ) {
           // The viewer receives the class object, not an instance, so main never constructs
           // AppReleaseInfo itself.
           final JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
           view.showText();
        }
        else {
            // With no arguments, or any first argument other than "-t", the viewer's showInfo form
            // is used.
            final JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }

    
}
