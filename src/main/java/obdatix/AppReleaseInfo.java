/*
 * Holds fixed build and release values in static fields, each returned by an instance getter, so
 * every instance reports the same data. Main passes this class to a JReleaseInfoViewer, which
 * shows those values from the command line.
 */
package obdatix;

import com.lanbelor.releaseinfo.ReleaseInfo;

/**
 * The JAVA class "AppReleaseInfo.java"
 *
 * @see       com.lanbelor.releaseinfo.ReleaseInfo
 */
public class AppReleaseInfo extends ReleaseInfo
{
  /**
   * Sets nothing, because every value lives in static fields shared by all instances.
   */
  public AppReleaseInfo()
  {
  }

  /**
   * Fixed epoch-millisecond value; getBuildDate returns this same Date instance on every call.
   */
  private static java.util.Date   buildDate       = new java.util.Date(1542148420314L);
  public java.util.Date             getBuildDate       () { return buildDate; }
  
  private static String   project       = "ObdaTix";
  public java.lang.String             getProject       () { return project; }
  
  private static String   buildTimeStamp = "20181113-2333";
  public java.lang.String             getBuildTimeStamp() { return buildTimeStamp; }
  
  private static String   copyright     = "Example Vendor Ltd.";
  public java.lang.String             getCopyright     () { return copyright; }
  
  private static String   mail          = "office@vendor.example";
  public java.lang.String             getMail          () { return mail; }
  
  private static String   version       = "TS-3.2.0";
  public java.lang.String             getVersion       () { return version; }
  
  private static String   buildRevision = "0";
  public java.lang.String             getBuildRevision () { return buildRevision; }
  
  private static String   company       = "Example Vendor Ltd.";
  public java.lang.String             getCompany       () { return company; }
  
  private static String   buildHost     = "jenkins 10.10.8.68";
  public java.lang.String             getBuildHost    () { return buildHost; }
  
  private static String   buildNumber     = "915";
  public java.lang.String             getBuildNumber    () { return buildNumber; }
  
  private static String   home          = "http://www.vendor.example";
  public java.lang.String             getHome          () { return home; }
  
  /**
   * The main method, to invoke this class from the command line.
   */
  public static void main(String [] args) throws Exception
  {
    // The length check comes first so an empty argument array is never indexed. Only an exact
    // first argument of -t picks showText; no arguments, or any other first argument, falls
    // through to showInfo.
    if (args.length != 0 && args[0].equals("-t"))
    {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    }
    else
    {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
  }
}
