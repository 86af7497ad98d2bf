/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a private static
 * field set at class load, and main hands this class to a JReleaseInfoViewer for display. The
 * getters share no other state, so they can be called in any order.
 */
package brineza;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{

  /**
   * Built once from a millisecond count since the epoch; every call returns this same instance.
   */
  private static Date buildDate = new Date(1542148433534L);

  @Override
  public Date getBuildDate()
  {
    return buildDate;
  }



  private static String project = "BrineZa";

  @Override
  public String getProject()
  {
    return project;
  }



  private static String buildTimeStamp = "20181113-2333";

  @Override
  public String getBuildTimeStamp()
  {
    return buildTimeStamp;
  }



  private static String copyright = "Example Vendor Inc.";

  @Override
  public String getCopyright()
  {
    return copyright;
  }



  private static String mail = "office@vendor.example";

  @Override
  public String getMail()
  {
    return mail;
  }



  private static String version = "TS-3.2.0";

  @Override
  public String getVersion()
  {
    return version;
  }



  private static String buildRevision = "0";

  @Override
  public String getBuildRevision()
  {
    return buildRevision;
  }



  private static String company = "Example Vendor Inc.";

  @Override
  public String getCompany()
  {
    return company;
  }



  private static String buildHost = "jenkins 10.10.8.68";

  @Override
  public String getBuildHost()
  {
    return buildHost;
  }



  private static String buildNumber = "915";

  @Override
  public String getBuildNumber()
  {
    return buildNumber;
  }



  private static String home = "http://www.vendor.example";

  @Override
  public String getHome()
  {
    return home;
  }



  /**
   * Only the first argument is examined: an exact "-t" selects showText, and anything else,
   * including no arguments, selects showInfo.
   */
  public static void main(final String[] args) throws Exception
  {
    // The length test runs first so an empty array never reaches args[0].
    if (args.length != 0 && args[0].equals("-t"))
    {
      final JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    }
    else
    {
      final JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
  }

}
