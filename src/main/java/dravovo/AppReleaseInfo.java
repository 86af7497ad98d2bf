package dravovo;

import com.lanbelor.releaseinfo.ReleaseInfo;

/**
 * Supplies fixed release metadata through getters in a ReleaseInfo subclass; every value is a
 * static field set in source, so all instances report the same data.
 */
public class AppReleaseInfo extends ReleaseInfo {
	private static java.util.Date buildDate = new java.util.Date(1542148440237L);
	/**
	 * Returns the shared Date object itself rather than a copy, so a caller that mutates it
	 * changes the date every later caller sees.
	 */
	public java.util.Date getBuildDate() {
		return buildDate;
	}

	private static String project = "DravoVo";
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "20181113-2334";
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor GmbH.";
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@vendor.example";
	public String getMail() {
		return mail;
	}

	private static String version = "TS-3.2.0";
	public String getVersion() {
		return version;
	}

	private static String buildRevision = "0";
	public String getBuildRevision() {
		return buildRevision;
	}

	private static String company = "Example Vendor GmbH.";
	public String getCompany() {
		return company;
	}

	private static String buildHost = "jenkins 10.10.8.68";
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "915";
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.vendor.example";
	public String getHome() {
		return home;
	}

    /**
     * With no arguments, or any first argument other than exactly "-t", the viewer's showInfo is
     * called; only "-t" selects showText.
     */
    public static void main(String[] args) throws Exception {
        JReleaseInfoViewer view = null;
        // Testing args.length first keeps args[0] from throwing on an empty array.
        if (args.length == 0 || !args[0].equals("-t"))
            view = new JReleaseInfoViewer(AppReleaseInfo.class);
        else
            view = new JReleaseInfoViewer(AppReleaseInfo.class);
        // The same test is repeated to choose the display call once the viewer exists.
        if (args.length == 0 || !args[0].equals("-t"))
            view.showInfo();
        else
            view.showText();
    }
}
