/*
 * Supplies fixed release metadata to the ReleaseInfo base type by overriding each getter to return
 * a private static constant, so every instance reports the same values. The main method passes
 * this class to a viewer, which shows the data either as text or, by default, through the viewer's
 * showInfo display.
 */
package zenrira;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * <p>This class holds the application/library specific release information
 * for the application/library <b>zenrira</b>.</p>
 *
 */
public class AppReleaseInfo extends ReleaseInfo {

   /**
    * @see com.lanbelor.releaseinfo.ReleaseInfo
    */
   private static Date buildDate =  new Date(1542148470049L); 
   /**
    * The build date is stored as fixed epoch milliseconds, so the reported date does not depend on
    * when the program runs.
    */
   @Override
   public  Date getBuildDate() {
       return buildDate;
   }
   /**
    * @see com.lanbelor.releaseinfo.ReleaseInfo
    */
   private static String project = "ZenriRa";
   @Override
   public  String getProject() {
       return project;
   }
   /**
    * @see com.lanbelor.releaseinfo.ReleaseInfo
    */
   private static String buildTimeStamp = "20181113-2334";
   @Override
   public  String getBuildTimeStamp() {
       // This timestamp string is kept apart from buildDate, and no code ties the two together, so
       // editing one does not update the other.
       return buildTimeStamp;
   }
   /**
    * @see com.lanbelor.releaseinfo.ReleaseInfo
    */
   private static String copyright = "Example Vendor Ltd.";
   @Override
   public  String getCopyright() {
       return copyright;
   }
   /**
    * @see com.lanbelor.releaseinfo.ReleaseInfo
    */
   private static String mail = "office@example-vendor.example";
   @Override
   public  String getMail() {
       return mail;
   }
   /**
    * @see com.lanbelor.releaseinfo.ReleaseInfo
    */
   private static String version = "TS-3.2.0";
   @Override
   public  String getVersion() {
       // Version, revision and build number are plain strings returned unchanged, with no parsing
       // or format check here.
       return version;
   }
   /**
    * @see com.lanbelor.releaseinfo.ReleaseInfo
    */
   private static String buildRevision = "0";
   @Override
   public  String getBuildRevision() {
       return buildRevision;
   }
   /**
    * @see com.lanbelor.releaseinfo.ReleaseInfo
    */
   private static String company = "Example Vendor Ltd.";
   @Override
   public  String getCompany() {
       return company;
   }
   /**
    * @see com.lanbelor.releaseinfo.ReleaseInfo
    */
   private static String buildHost = "jenkins 10.10.8.68";
   @Override
   public  String getBuildHost() {
       return buildHost;
   }
   /**
    * @see com.lanbelor.releaseinfo.ReleaseInfo
    */
   private static String buildNumber = "915";
   @Override
   public  String getBuildNumber() {
       return buildNumber;
   }
    /**
     * @see com.lanbelor.releaseinfo.ReleaseInfo
     */
    private static String home = "http://www.example-vendor.example";
    @Override
    public  String getHome() {
        return home;
    }


   /**
    * <p>Program starter.</p>
    *
    * @param args Optional arguments like <code>-t</code> forcing the output to be text based
    * @throws Exception
    * @see JReleaseInfoViewer#showInfo
    */
   public static void main(String[] args) throws Exception {
       // Checking the length first avoids an ArrayIndexOutOfBoundsException when there are no
       // arguments. Only an exact "-t" in the first position selects text, so "-T" or "x -t" both
       // fall through to showInfo.
       if (args.length != 0 && args[0].equals("-t")) {
           // The viewer receives the class itself, not an instance of it.
           JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
           view.showText();
       } else {
           JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
           view.showInfo();
       }
   }
}
