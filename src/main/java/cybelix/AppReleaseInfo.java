/*
 * Supplies fixed release metadata by overriding ReleaseInfo getters, each returning a private
 * static field set when the class loads, so every instance reports the same values. Its main
 * method passes this class to a JReleaseInfoViewer and picks the view call from the first
 * argument.
 */
package cybelix;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Release information for this project. Run with "-t" to print it as text.
 *
 * @see com.lanbelor.releaseinfo.ReleaseInfo
 */
public class AppReleaseInfo extends ReleaseInfo
{
/**
 * The getter hands out this one shared Date object, so a caller that changes it changes what later
 * calls return.
 */
private static Date buildDate = new Date(1542148425608l);
  @Override
  public Date getBuildDate() {return buildDate;}
  

  
private static String project = "CybeLix";
  @Override
  public String getProject() {return project;}
  

  
private static String buildTimeStamp = "20181113-2333";
  @Override
  public String getBuildTimeStamp() {return buildTimeStamp;}
  

  
private static String copyright = "Example Vendor GmbH.";
  @Override
  public String getCopyright() {return copyright;}
  

  
private static String mail = "office@vendor.example";
  @Override
  public String getMail() {return mail;}
  

  
private static String version = "TS-3.2.0";
  @Override
  public String getVersion() {return version;}
  

  
private static String buildRevision = "0";
  @Override
  public String getBuildRevision() {return buildRevision;}
  

  
private static String company = "Example Vendor GmbH.";
  @Override
  public String getCompany() {return company;}
  

  
private static String buildHost = "jenkins 10.10.8.68";
  @Override
  public String getBuildHost() {return buildHost;}
  

  
private static String buildNumber = "915";
  @Override
  public String getBuildNumber() {return buildNumber;}
  

  
private static String home = "http://www.vendor.example";
  @Override
  public String getHome() {return home;}
  

  

  public static void main(String[] args)
    throws Exception
  { 
    // Only an exact, case-sensitive "-t" as the first argument leads to showText; no arguments or
    // another first argument, such as "-T", leads to showInfo.
    if (args.length == 0 || !(args[0].equals("-t")))
      {
        JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
        view.showInfo();
      }
    else
      {
        JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
        view.showText();
      }
  }
}
