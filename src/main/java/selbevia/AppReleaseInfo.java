/*
 * Holds fixed build metadata in static fields, each returned unchanged by an instance getter. The
 * main method passes this class to a JReleaseInfoViewer and calls showInfo by default or showText
 * when the first argument is exactly "-t".
 */
package selbevia;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
  /**
   * Date(long) takes milliseconds since the epoch, so this value is fixed and does not depend on
   * when the class loads.
   */
  private static Date buildDate=new Date(1542148417707l);
  public Date getBuildDate()
  {
    return buildDate;
  }

  private static String project="SpiritHL7Configuration";
  public String getProject()
  {
    return project;
  }

  private static String buildTimeStamp="20181113-2333";
  public String getBuildTimeStamp()
  {
    return buildTimeStamp;
  }

  private static String copyright="Example Vendor GmbH.";
  public String getCopyright()
  {
    return copyright;
  }

  private static String mail="office@vendor.example";
  public String getMail()
  {
    return mail;
  }

  private static String version="TS-3.2.0";
  public String getVersion()
  {
    return version;
  }

  private static String buildRevision="0";
  public String getBuildRevision()
  {
    return buildRevision;
  }

  private static String company="Example Vendor GmbH.";
  public String getCompany()
  {
    return company;
  }

  private static String buildHost="jenkins 10.10.8.68";
  public String getBuildHost()
  {
    return buildHost;
  }

  private static String buildNumber="915";
  public String getBuildNumber()
  {
    return buildNumber;
  }

  private static String home="http://www.vendor.example";
  public String getHome()
  {
    return home;
  }

  public static void main(String[] args) throws Exception
  {
    // Checking length first stops args[0] from being read when no arguments are given; any other
    // first argument, such as "-x", takes this default branch.
    if (args.length==0||!args[0].equals("-t"))
    {
      // The viewer gets the Class object, not an instance.
      JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
    else
    {
      JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    }
  }
}
