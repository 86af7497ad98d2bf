/*
 * Supplies fixed release metadata (project, version, build stamp and contact details) by
 * overriding the getters of the inherited release-info type with values held in static fields. The
 * main method opens a viewer on this class, in text mode for the "-t" argument and otherwise in
 * the info view.
 */
package melvorio;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 *
 * Voreingestellte Versionsinformationen des Projektes
 */
public class AppReleaseInfo extends ReleaseInfo {
	
	/**
	 * Stored as epoch milliseconds; like every field here it is static, so all instances report
	 * the same values.
	 */
	private static Date buildDate = new Date(1542148492613l);
	public Date getBuildDate() { return buildDate; }


	private static String project = "MelvoRio";
	public String getProject() { return project; }


	private static String buildTimeStamp = "20181113-2334";
	public String getBuildTimeStamp() { return buildTimeStamp; }


	private static String copyright = "Example Medical GmbH.";
	public String getCopyright() { return copyright; }


	private static String mail = "office@example-medical.example";
	public String getMail() { return mail; }

				
	private static String version  = "TS-3.2.0";
	public String getVersion() { return version; }

			
	private static String buildRevision = "0";
	public String getBuildRevision() { return buildRevision; } 
	
	
	private static String company = "Example Medical GmbH.";
	public String getCompany() { return company; }	
	
		
	private static String buildHost = "jenkins 203.0.113.68";
	public String getBuildHost() { return buildHost; }
	
	
	private static String buildNumber = "915";
	public String getBuildNumber() { return buildNumber; }
	
	
	private static String home = "http://www.example-medical.example";
	public String getHome() { return home; }
	
	
	
	public static void main(String[] args) throws Exception {		
		// Checking the length first keeps args[0] from throwing on an empty argument list; any
		// other first argument, or none, selects the info view.
		if (args.length!=0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);

			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);

			view.showInfo();
		}
	}


}
