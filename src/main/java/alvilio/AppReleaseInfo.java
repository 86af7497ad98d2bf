package alvilio;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Diese Klasse beschreibt die Metadaten der Applikation
 * @see com.lanbelor.releaseinfo.ReleaseInfo
 * 
 */

public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo {

  /** Datum des Builds */
  private static Date buildDate = new Date(1542148403415l);

  /** {@inheritDoc} */
  @Override
  public Date getBuildDate() {
    // The build date is fixed when the class loads, and every call returns that same Date
    // instance.
    return buildDate;
  }

  /** Projektname */
  private static String project= "AlviLio";

  /** {@inheritDoc} */
  @Override
  public String getProject() {
    return project;
  }

  /** Timestamp */
  private static String buildTimeStamp = "20181113-2333";

  /** {@inheritDoc} */
  @Override
  public String getBuildTimeStamp() {
    return buildTimeStamp;
  }

  /** Copyright */
  private static String copyright = "Example Corp.";

  /** {@inheritDoc} */
  @Override
  public String getCopyright(){
    return copyright;
  }

  /** Mailadresse */
  private static String mail= "office@vendor.example";

  /** {@inheritDoc} */
  @Override
  public String getMail(){
    return mail;
  }

  /** Versionsnummer */
  private static String version = "TS-3.2.0";

  /** {@inheritDoc} */
  @Override
  public String getVersion(){
    return version;
  }

  /** Buildrevision */
  private static String buildRevision = "0";

  /** {@inheritDoc} */
  @Override
  public String getBuildRevision() {
    return buildRevision;
  }

  /** Firma, welche das Produkt herausgegeben hat */
  private static String company = "Example Corp.";

  /** {@inheritDoc} */
  @Override
  public String getCompany() {
    return company;
  }

  /** Host, auf dessen Anwendung der Build generiert wurde (z.B. jenkins <ip>) */
  private static String buildHost = "jenkins 10.10.8.68";

  /** {@inheritDoc} */
  @Override
  public String getBuildHost() {
    return buildHost;
  }

  /** Buildnummer */
  private static String buildNumber = "915";

  /** {@inheritDoc} */
  @Override
  public String getBuildNumber() {
    return buildNumber;
  }

  /** Homepage */
  private static String home = "http://www.vendor.example";

  /** {@inheritDoc} */
  @Override
  public String getHome() {
    return home;
  }

  /** Viewer für die Metadaten der Applikation */
  public static void main(String[] args) throws Exception {
    // Any run without "-t" as the first argument, including one with no arguments at all, opens
    // the info view. The length check must stay first so that args[0] is never read from an empty
    // array.
    if (args.length==0 || !args[0].equals("-t")) {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    } else {
      // This builds the same viewer over this class; only the output differs, with "-t" selecting
      // showText instead of showInfo.
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    }
  }

}
