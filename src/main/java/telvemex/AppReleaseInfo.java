package telvemex;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * AppReleaseInfo which stores informations about the application deployed
 *  with this release of this module.
 *
 *  DO NOT CHANGE ANY INFORMATION! The values are filled in during the build.
 *
 *  Started with "-t" the information is shown as text, otherwise in the viewer.
 */
public class AppReleaseInfo extends ReleaseInfo {
  /**
   * Milliseconds since the epoch, fixed at build time like the other fields; every getter returns
   * its static value, so all instances report the same release.
   */
  private static Date buildDate = new Date(1542148492058L);
  @Override
      public  Date getBuildDate() {
      return buildDate;
  }

  private static String project = "TelveMex";
  @Override
      public  String getProject() {
      return project;
  }

  private static String buildTimeStamp = "20181113-2334";
  @Override
      public  String getBuildTimeStamp() {
      return buildTimeStamp;
  }

  private static String copyright = "Example Vendor GmbH.";
  @Override
      public  String getCopyright() {
      return copyright;
  }

  private static String mail = "office@vendor.example";
  @Override
      public  String getMail() {
      return mail;
  }

  private static String version = "TS-3.2.0";
  @Override
      public  String getVersion() {
      return version;
  }

  private static String buildRevision = "0";
  @Override
      public  String getBuildRevision() {
      return buildRevision;
  }

  private static String company = "Example Vendor GmbH.";
  @Override
      public  String getCompany() {
      return company;
  }

  private static String buildHost = "jenkins 10.10.8.68";
  @Override
      public  String getBuildHost() {
      return buildHost;
  }

  private static String buildNumber = "915";
  @Override
      public  String getBuildNumber() {
      return buildNumber;
  }

  private static String home = "http://www.vendor.example";
  @Override
      public  String getHome() {
      return home;
  }

  public static void main(String[] args) throws Exception {
    // Only an exact, case-sensitive "-t" as the first argument selects text output. No arguments,
    // or any other first argument, opens the viewer, and arguments after the first are never read.
    if (args.length == 0 || !args[0].equals( "-t" ) ) {
      // The viewer is given the class rather than an instance.
      JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class);
      view.showInfo();
    } else {
      JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class);
      view.showText();
    }
  }
}
