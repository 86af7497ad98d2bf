/*
 * Supplies fixed build and release details through the ReleaseInfo getters, each of which returns
 * a static constant. The main method displays the same details from the command line.
 */
package lanneno;

import com.lanbelor.releaseinfo.ReleaseInfo;

/**
 * <p>Title: AppReleaseInfo</p>
 * <p>Overview: Used to show Spirit release information</p>
 */

public class AppReleaseInfo extends ReleaseInfo  {

  /**
   * The build date is held as a millisecond epoch value.
   */
  private static java.util.Date buildDate = new java.util.Date(1542148491255L);
  public java.util.Date getBuildDate() {
	 return buildDate;
  }

  private static String project = "SpiritXDSHL7Srv";
  public String getProject() {
     return project ;
  }

  /**
   * The timestamp string is stored on its own; nothing in this class derives it from buildDate.
   */
  private static String buildTimeStamp = "20181113-2334";
  public String getBuildTimeStamp() {
     return buildTimeStamp ;
  }

  private static String copyright = "Example Vendor";
  public String getCopyright() {
     return copyright ;
  }

  private static String mail = "office@vendor.example";
  public String getMail() {
     return mail ;
  }

  private static String version = "TS-3.2.0";
  public String getVersion() {
     return version ;
  }

  private static String buildRevision = "0";
  public String getBuildRevision() {
     return buildRevision ;
  }

  private static String company = "Example Vendor";
  public String getCompany() {
     return company ;
  }

  private static String buildHost = "jenkins 10.10.8.68";
  public String getBuildHost() {
     return buildHost ;
  }
  
  private static String buildNumber = "915";
  public String getBuildNumber() {
     return buildNumber ;
  }
  
  private static String home = "http://www.vendor.example";
  public String getHome() {
     return home ;
  }

  /** main method to show release info window from the command line
   * @param args String[]
   */
  public static void main(String[] args) throws Exception
  {
      // When the first argument is "-t", the details are printed as text; with no arguments or any
      // other first argument, a viewer window opens instead.
      if (args.length==0 || !args[0].equals("-t")) {
          JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
	      view.showInfo();
      } else {
          JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
          view.showText() ;
      }
  }
}
