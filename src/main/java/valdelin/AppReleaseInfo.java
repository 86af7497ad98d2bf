/*
 * Keeps fixed release metadata in static string and date fields, each returned unchanged by an
 * instance getter. The startup method passes the class itself to a viewer and picks, from the
 * first argument, whether the info is shown or printed as text.
 */
package valdelin;

public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo {

  /**
   * Built from a fixed millisecond count. The getter returns this same shared Date object, so a
   * caller that mutates it changes the value for every later caller.
   */
  private static java.util.Date buildDate = new java.util.Date(1542148419672L);

  public java.util.Date getBuildDate() {
    return buildDate;
  }

  private static String project = "ValdeLin";

  public String getProject() {
    return project;
  }

  private static String buildTimeStamp = "20181113-2333";

  public String getBuildTimeStamp() {
    return buildTimeStamp;
  }

  private static String copyright = "Example Vendor Inc.";

  public String getCopyright() {
    return copyright;
  }

  private static String mail = "office@vendor.example";

  public String getMail() {
    return mail;
  }

  private static String version = "TS-3.2.0";

  public String getVersion() {
    return version;
  }

  private static String buildRevision = "0";

  public String getBuildRevision() {
    return buildRevision;
  }

  private static String company = "Example Vendor Inc.";

  public String getCompany() {
    return company;
  }

  private static String buildHost = "jenkins 10.10.8.68";

  public String getBuildHost() {
    return buildHost;
  }

  private static String buildNumber = "915";

  public String getBuildNumber() {
    return buildNumber;
  }

  private static String home = "http://www.vendor.example";

  public String getHome() {
    return home;
  }

  // "-t" prints the release info as text, otherwise it is shown in the viewer
  public static void main (String[]args) throws Exception
  {
    // Only an exact "-t" in the first position selects text. No arguments, a different flag, or
    // "-t" given later (as in "x -t") all open the viewer.
    if( args.length == 0 || !args[0].equals("-t")) {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
    else {
      // Both branches give the viewer the class object, not an instance.
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    }
  }
}
