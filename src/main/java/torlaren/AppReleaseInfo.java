package torlaren;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Every getter returns a static field, so all instances report the same values.
 */
public class AppReleaseInfo extends ReleaseInfo {

	// Release Information

	// Build Date of the application
	private static Date buildDate = new Date( 1542148479386L );
	public Date getBuildDate(){
		return buildDate;
	}

	// Name of the application
	private static String project = "TorlaRen";
	public String getProject(){
		return project;
	}

	// Build Time Stamp of the application
	private static String buildTimeStamp = "20181113-2334";
	public String getBuildTimeStamp(){
		return buildTimeStamp;
	}

	// Copyright Information of this software
	private static String copyright = "Example Vendor Ltd.";
	public String getCopyright(){
		return copyright;
	}

	// Mail Address of the Distributor
	private static String mail = "office@vendor.example";
	public String getMail(){
		return mail;
	}

	// Version of the software
	private static String version = "TS-3.2.0";
	public String getVersion(){
		return version;
	}

	// Build Revision of the software
	private static String buildRevision = "0";
	public String getBuildRevision(){
		return buildRevision;
	}

	// Company of this software
	private static String company = "Example Vendor Ltd.";
	public String getCompany(){
		return company;
	}

	// Build Host of this Software
	private static String buildHost = "jenkins 10.10.8.68";
	public String getBuildHost(){
		return buildHost;
	}

	// Build Number of this Software
	private static String buildNumber = "915";
	public String getBuildNumber(){
		return buildNumber;
	}

	// Home page of the software
	private static String home = "http://www.vendor.example";
	public String getHome(){
		return home;
	}

	// "-t" prints the release info as text, otherwise it is shown in the viewer
	public static void main(String[] args) throws Exception {
		// The length check must come first, or an empty argument list would fail on args[0]; only
		// an exact "-t" in first place selects text output, and later arguments are ignored.
		if( (args.length != 0) && args[0].equals( "-t" ) ){
			// Both branches hand the viewer this class itself, not an instance.
			JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
			view.showText();
		}
		else{
			JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
			view.showInfo();
		}
	}
}
