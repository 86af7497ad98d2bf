/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return one static
 * field, and has a main entry point that passes this class to a JReleaseInfoViewer in a mode
 * picked from the first argument.
 */
package norberix;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
  /**
   * Milliseconds since the Java epoch, as Date(long) takes them; all instances return this same
   * Date object.
   */
  private static Date buildDate = new Date(1542148404257L);
  private static String project = "NorbeRix";
  private static String buildTimeStamp = "20181113-2333";
  private static String copyright = "Example Vendor GmbH.";
  private static String mail = "office@vendor.example";
  private static String version = "TS-3.2.0";
  private static String buildRevision = "0";
  private static String company = "Example Vendor GmbH.";
  private static String buildHost = "jenkins 10.10.8.68";
  private static String buildNumber = "915";
  private static String home = "http://www.vendor.example";

  @Override
  public Date getBuildDate()
  {
    return buildDate;
  }

  @Override
  public String getProject()
  {
    return project;
  }

  @Override
  public String getBuildTimeStamp()
  {
    return buildTimeStamp;
  }

  @Override
  public String getCopyright()
  {
    return copyright;
  }

  @Override
  public String getMail()
  {
    return mail;
  }

  @Override
  public String getVersion()
  {
    return version;
  }

  @Override
  public String getBuildRevision()
  {
    return buildRevision;
  }

  @Override
  public String getCompany()
  {
    return company;
  }

  @Override
  public String getBuildHost()
  {
    return buildHost;
  }

  @Override
  public String getBuildNumber()
  {
    return buildNumber;
  }

  @Override
  public String getHome()
  {
    return home;
  }

  public static void main(String[] args) throws Exception
  {
    // The length check runs first, so no arguments leads to showInfo instead of indexing an empty
    // array; only an exact, case-sensitive "-t" selects showText, so "-T" takes the else branch.
    if (args.length != 0 && args[0].equals("-t")) {
      // The viewer gets the class itself, not an instance.
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    }
    else {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
  }
}
