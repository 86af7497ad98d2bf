/*
 * Supplies fixed release metadata for the application by overriding each ReleaseInfo getter to
 * return a private static field set at class load. Its main method hands this class to a
 * JReleaseInfoViewer, which shows the data as text when the first argument is "-t" and calls
 * showInfo otherwise.
 */
package jalriro;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
	/**
	 * The Date is built from milliseconds since the epoch, and getBuildDate returns this one
	 * object on every call.
	 */
	static private Date buildDate = new Date(1542148416646L);

	@Override
	public Date getBuildDate() {return buildDate;}
	
	static private String project = "JalriRo";
	
	@Override
	public String getProject() {return project;}
	
	/**
	 * The build date is also kept here as a separate string, and no code keeps it in step with
	 * buildDate.
	 */
	static private String buildTimeStamp = "20181113-2333";

	@Override
	public String getBuildTimeStamp() {return buildTimeStamp;}

	static private String copyright = "Example Vendor GmbH.";

	@Override
	public String getCopyright() {return copyright;}

	static private String mail = "office@example-vendor.example";
	
	@Override
	public String getMail() {return mail;}
	
	static private String version = "TS-3.2.0";
	
	@Override
	public String getVersion() {return version;}
	
	static private String buildRevision = "0";
	
	@Override
	public String getBuildRevision() {return buildRevision;}

	static private String company = "Example Vendor GmbH.";
	
	@Override
	public String getCompany() {return company;}
	
	static private String buildHost = "jenkins 10.10.8.68";
	
	@Override
	public String getBuildHost() {return buildHost;}
	
	static private String buildNumber = "915";
	
	@Override
	public String getBuildNumber() {return buildNumber;}
	
	static private String home = "http://www.example-vendor.example";
	
	@Override
	public String getHome() {return home;}

    public static void main(String[] args) throws Exception {
        // The length check runs first, so an empty argument array never reaches args[0]; any other
        // first argument goes to showInfo.
        if (args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
