/*
 * Supplies fixed release metadata by overriding ReleaseInfo getters, each returning a private
 * static constant, and offers a command-line entry point that hands this class to a viewer, which
 * calls either showInfo or showText.
 */
package torbevia;

import com.lanbelor.releaseinfo.ReleaseInfo;

public class AppReleaseInfo extends ReleaseInfo {
	
	
	/**
	 * The value is milliseconds since the epoch, and every call returns this same mutable Date, so
	 * a caller that changes it changes what later calls see.
	 */
	private static java.util.Date buildDate = new java.util.Date(1542148417098L);

	@Override
	public java.util.Date getBuildDate()	
	{
		return buildDate;
	}
	
	
	private static String project = "TorbeVia";

	@Override
	public String getProject()
	{
		return project;
	}
	
	private static String buildTimeStamp = "20181113-2333";

	@Override
	public String getBuildTimeStamp()
	{
		return buildTimeStamp;
	}
	
	private static String copyright = "Acme Imaging Ltd.";    //company name

	@Override
	public String getCopyright()
	{
		return copyright;
	}
	
	private static String mail = "office@acme-imaging.example";    //contact mail address

	@Override
	public String getMail()
	{
		return mail;
	}
	
	private static String version = "TS-3.2.0";

	@Override
	public String getVersion()
	{
		return version;
	}
	
	private static String buildRevision = "0";

	@Override
	public String getBuildRevision()
	{
		return buildRevision;
	}
	
	private static String company = "Acme Imaging Ltd.";     //company name

	@Override
	public String getCompany()
	{
		return company;
	}
	
	private static String buildHost = "jenkins 10.10.8.68";

	@Override
	public String getBuildHost()
	{
		return buildHost;
	}
	
	private static String buildNumber = "915";

	@Override
	public String getBuildNumber()
	{
		return buildNumber;
	}
	
	private static String home = "http://www.acme-imaging.example";    //company web site

	@Override
	public String getHome()
	{
		return home;
	}

	//displays the release info; "-t" shows it as text
	public static void main(String[] args) throws Exception 
	{
		// Only an exact, case-sensitive first argument "-t" reaches showText; no arguments, or any
		// other first argument such as "-T", goes to showInfo.
		if (args.length==0 || !args[0].equals("-t"))
		{
			JReleaseInfoViewer view= new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
		else
		{
			JReleaseInfoViewer view= new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}
}
