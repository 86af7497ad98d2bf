/*
 * Supplies fixed release metadata for the app by overriding release-info getters, each returning a
 * private static field set at class load. The main method hands this class to a viewer and picks a
 * presentation from the first command-line argument.
 */
package raldevex;

/**
 * Release Information for the app Spirit Transaction Broker 8
 * 
 */

public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo
{

	/**
	 * The trailing l makes the epoch-millisecond literal a long; without it the value would not
	 * fit an int and would not compile.
	 */
	private static java.util.Date buildDate = new java.util.Date(1542148497872l); 
	@Override public java.util.Date getBuildDate() { return buildDate; }

	private static String project = "SpiritTransactionBroker8"; 
	@Override public String getProject() { return project; }

	private static String buildTimeStamp = "20181113-2334"; 
	@Override public String getBuildTimeStamp() { return buildTimeStamp; }

	private static String copyright = "Example Software GmbH."; 
	@Override public String getCopyright() { return copyright; }

	private static String mail = "office@example-software.example"; 
	@Override public String getMail() { return mail; }

	private static String version = "TS-3.2.0"; 
	@Override public String getVersion() { return version; }

	private static String buildRevision = "0"; 
	@Override public String getBuildRevision() { return buildRevision; }

	private static String company = "Example Software GmbH."; 
	@Override public String getCompany() { return company; }

	private static String buildHost = "jenkins 10.10.8.68"; 
	@Override public String getBuildHost() { return buildHost; }

	private static String buildNumber = "915"; 
	@Override public String getBuildNumber() { return buildNumber; }

	private static String home = "http://www.example-software.example"; 
	@Override public String getHome() { return home; }

 	   public static void main(String[] args) throws Exception
	   {
	   	// Only an exact, case-sensitive "-t" as the first argument selects text output; no
	   	// arguments, "-T" or "--t" all open the info display.
	   	if(args.length == 0 || (!args[0].equals("-t")))
	   	{
	   		JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
	   		view.showInfo();
	   	}
	   	else
	   	{
	   		// Text Presentation
	   		JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
	   		// Both branches build an identical viewer from the class object; only this output call
	   		// differs.
	   		view.showText();
	   	}
	  }
	
}
