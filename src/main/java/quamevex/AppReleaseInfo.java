/*
 * Supplies fixed release metadata for the application by overriding each ReleaseInfo getter to
 * return a private static field set once when the class loads. The main method picks between a
 * text display and a viewer display, passing this class to JReleaseInfoViewer in both cases.
 */
package quamevex;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
  @Override
  public Date getBuildDate()
  {
    return buildDate;
  }
  /**
   * Built from a fixed epoch-millisecond value, so every call returns the same mutable Date
   * instance, and a caller that changes it changes what later calls see.
   */
  private static Date buildDate = new Date(1542148476816L);

  @Override
  public String getProject()
  {
    return project;
  }
  private static String project = "QuameVex";

  @Override
  public String getBuildTimeStamp()
  {
    return buildTimeStamp;
  }
  private static String buildTimeStamp = "20181113-2334";

  @Override
  public String getCopyright()
  {
    return copyright;
  }
  private static String copyright = "Example Vendor";

  @Override
  public String getMail()
  {
    return mail;
  }
  private static String mail = "office@vendor.example";

  @Override
  public String getVersion()
  {
    return version;
  }
  private static String version = "TS-3.2.0";

  @Override
  public String getBuildRevision()
  {
    return buildRevision;
  }
  private static String buildRevision = "0";

  @Override
  public String getCompany()
  {
    return company;
  }
  private static String company = "Example Vendor";

  @Override
  public String getBuildHost()
  {
    return buildHost;
  }
  private static String buildHost = "jenkins 10.10.8.68";

  @Override
  public String getBuildNumber()
  {
    return buildNumber;
  }
  private static String buildNumber = "915";

  @Override
  public String getHome()
  {
    return home;
  }
  private static String home = "http://www.vendor.example";

  /** Shows the release info as text with "-t", otherwise in the viewer. */
  public static void main(String[] args) throws Exception
  {
    // The length check guards args[0], so running with no arguments falls to the viewer branch.
    // Only an exact first argument of "-t" selects text, and any extra arguments are ignored.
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
