/*
 * Supplies fixed release metadata through overrides of the library's ReleaseInfo getters, each
 * returning a static string or date set in this class. The main method hands this class to a
 * viewer and picks one of its two display calls based on the first command-line argument.
 */
package ixbelio;

import com.lanbelor.releaseinfo.ReleaseInfo;

public class AppReleaseInfo extends ReleaseInfo
{
	private static java.util.Date buildDate = new java.util.Date(1542148390401l);
	@Override
	public java.util.Date getBuildDate() {
		return buildDate;
	}

	private static String project = "IxbeLio";
	@Override
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "20181113-2333";
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Acme Imaging Co.";
	@Override
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@acme-imaging.example";
	@Override
	public String getMail() {
		return mail;
	}

	private static String version = "TS-3.2.0";
	@Override
	public String getVersion() {
		return version;
	}

	private static String buildRevision = "0";
	@Override
	public String getBuildRevision() {
		return buildRevision;
	}

	private static String company = "Acme Imaging Co.";
	@Override
	public String getCompany() {
		return company;
	}

	private static String buildHost = "jenkins 10.10.8.68";
	@Override
	public String getBuildHost() {
		return buildHost;
	}

	/**
	 * Build number and revision are kept as strings, not numbers, as the overridden getters
	 * require.
	 */
	private static String buildNumber = "915";
	@Override
	public String getBuildNumber() {  
		return buildNumber;
	}

	private static String home = "http://www.acme-imaging.example";
	@Override
	public String getHome() {
		return home;
	}


	public static void main(final String[] args) throws Exception  {
	    // The test is exact and case-sensitive: no arguments, "-T" or "--t" all call showInfo,
	    // while only a first argument of exactly "-t" calls showText; any further arguments are
	    // ignored.
	    if ((args.length == 0) || (!args[0].equals("-t"))){
	      // The viewer receives the class object rather than an instance of it.
	      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
	      view.showInfo();
	    }
	    else {
	      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
	      view.showText();
	    }
	  }
}
