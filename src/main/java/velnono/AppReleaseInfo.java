/*
 * Holds fixed release metadata for the project as static values and exposes each through an
 * instance getter. The main entry point passes this class to a viewer and shows the data either as
 * text or through showInfo, depending on the first argument.
 */
package velnono;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * 
 * Die Klasse erbt von der Klasse ReleaseInfo. Hier befindet sich main().
 *
 */
public class AppReleaseInfo extends ReleaseInfo
{

	/**
	 * Stored as milliseconds since the epoch; the getter hands out this shared Date object, so
	 * changing the returned Date changes it for every later caller.
	 */
	private static Date buildDate = new Date(1542148404940L);
	public Date getBuildDate() {return buildDate;}

	private static String project = "VelnoNo";
	public String getProject() {return project;}

	private static String buildTimeStamp = "20181113-2333";
	public String getBuildTimeStamp() {return buildTimeStamp;}

	private static String copyright = "Example Software GmbH.";
	public String getCopyright() {return copyright;}

	private static String mail = "office@vendor.example";
	public String getMail() {return mail;}

	private static String version = "TS-3.2.0";
	public String getVersion() {return version;}

	private static String buildRevision = "0";
	public String getBuildRevision() {return buildRevision;}

	private static String company = "Example Software GmbH.";
	public String getCompany() {return company;}

	private static String buildHost = "jenkins 10.10.8.68";
	public String getBuildHost() {return buildHost;}

	private static String buildNumber = "915";
	public String getBuildNumber() {return buildNumber;}

	private static String home = "http://www.vendor.example";
	public String getHome() {return home;}


  public static void main(String[] args)throws Exception
  {
    // The length check runs first so that calling with no arguments skips args[0] and cannot
    // throw; for example "-t" selects showText, while "-x" or no argument selects showInfo.
    if(args.length!=0&&args[0].equals("-t"))
    {
      JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    }
    else
    {
      JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
  }
}
