/*
 * Supplies fixed build and release metadata to the ReleaseInfo base class, each getter returning a
 * private static constant, and offers a command-line entry point that displays these values
 * through JReleaseInfoViewer. Getters read no instance state, so all instances report identical
 * values.
 */
package evnetia;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * The long is milliseconds since the epoch, as java.util.Date expects; getBuildDate returns
	 * this same shared instance on every call.
	 */
	private static Date buildDate = new Date(1542148402833L);
	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "EvneTia";
	@Override
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "20181113-2333";
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Example Company GmbH.";
	@Override
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@company.example";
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

	private static String company = "Example Company GmbH.";
	@Override
	public String getCompany() {
		return company;
	}

	private static String buildHost = "jenkins 10.10.8.68";
	@Override
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "915";
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.company.example";
	@Override
	public String getHome() {
		return home;
	}


	   /**
     * Outputs ReleaseInfo.
     * @param args If -t, then displays the release info as text.
     */
    public static void main (String args[]) throws Exception {
        // The length check comes first so args[0] is never read without arguments; no argument, or
        // any first argument other than -t, falls through to showInfo.
        if ((args.length != 0) && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
        else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
        }
        
    } // main
	
}
