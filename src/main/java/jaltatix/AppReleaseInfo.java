/*
 * Supplies fixed release metadata by overriding each getter of the superclass to return a private
 * static field set when the class loads. The main method wraps this class in a viewer and either
 * shows the information or prints it as text, depending on the first argument.
 */
package jaltatix;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Release information for this software: project, version, build data,
 * company and contact details.
 * 
 * To display it, instantiate a JReleaseInfoViewer as in
 * the main procedure of this class:
 * JReleaseInfoViewer view= new JReleaseInfoViewer(AppReleaseInfo.class);
 * view.showInfo();
 */ 
public class AppReleaseInfo extends ReleaseInfo {
	/**
	 * Holds the build date as milliseconds since the epoch, and every call to getBuildDate returns
	 * this same Date instance.
	 */
	private static Date buildDate=new Date(1542148406243L);
	@Override
	public Date getBuildDate() {
		return buildDate;
	}
	private static String project = "JaltaTix";
	@Override
	public String getProject() {
		return project;
	}
	private static String buildTimeStamp = "20181113-2333";
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}
	private static String copyright = "Example Corp.";
	@Override
	public String getCopyright() {
		return copyright;
	}
	private static String mail = "office@example-corp.example";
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
	private static String company = "Example Corp.";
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
	private static String home = "http://www.example-corp.example";
	@Override
	public String getHome() {
		return home;
	}

	public static void main(String[] args) throws Exception {
		// The length check runs first so that args[0] is never read from an empty array. For
		// example, no arguments or "-x" call showInfo, while "-t" or "-t extra" call showText.
		if (args.length==0||!args[0].equals("-t")) {
			JReleaseInfoViewer view= new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();	
		} else {//-t option
			JReleaseInfoViewer view= new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}

}
