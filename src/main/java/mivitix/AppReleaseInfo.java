/*
 * Holds fixed release metadata in static fields, each read through an instance getter. main passes
 * this class object to JReleaseInfoViewer and picks a text or windowed display from the first
 * argument.
 */
package mivitix;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

  /**
   * Built once at class load from epoch milliseconds; getBuildDate returns this one shared Date
   * object each time.
   */
  private static Date buildDate = new Date(1542148428239L);
	public Date getBuildDate() {return buildDate;}
 
	private static String project = "MiviTix";
	public String getProject() {return project;}
 
	/**
	 * A separate literal, not derived from buildDate.
	 */
	private static String buildTimeStamp = "20181113-2333";
	public String getBuildTimeStamp() {return buildTimeStamp;}
	
	private static String copyright = "Example Corp.";
	public String getCopyright() {return copyright;}
	
	private static String mail = "office@company.example";
	public String getMail() {return mail;}

	private static String version = "TS-3.2.0";
	public String getVersion() {return version;}

	private static String buildRevision = "0";
	public String getBuildRevision() {return buildRevision;}

	private static String company = "Example Corp.";
	public String getCompany() {return company;}

	private static String buildHost = "jenkins 10.10.8.68";
	public String getBuildHost() {return buildHost;}

	private static String buildNumber = "915";
	public String getBuildNumber() {return buildNumber;}

	private static String home = "http://www.company.example";
	public String getHome() {return home;}
	
  
  /**
   * Main 
   * 
   * Checks if the argument '-t' is given. If so, the ReleseInfo is displayed
   * as a text table, otherwise the ReleaseInfo is displayed as a a graphic window.
   * 
   * @param args
   * @throws Exception
   */
  public static void main(final String args[]) throws Exception {
    // The length check runs first so args[0] is never read without arguments; only the first
    // argument is examined, and equals is case-sensitive, so "-T" opens the window.
    if (args.length != 0 && args[0].equals("-t")) {
      // The viewer receives the Class object, not an instance.
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
      } 
    else {
      // Same viewer as the text branch; only the display call differs.
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
      }
    }
  
  }
