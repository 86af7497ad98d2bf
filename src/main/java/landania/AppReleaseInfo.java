/*
 * Exposes fixed build metadata by overriding ReleaseInfo getters, each returning a static field
 * set when the class loads, and offers a main entry point that passes this class to a
 * JReleaseInfoViewer for display. Callers read the values only through the getters, and nothing in
 * this class reassigns them at run time.
 */
package landania;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo	{

	/**
	 * Built from a constant epoch-millisecond count, and getBuildDate hands back this same shared
	 * instance on every call rather than a new Date.
	 */
	private static Date 	buildDate = new Date(1542148392766L);
	@Override
	public  Date getBuildDate() {return buildDate;}
    
	private static String 	project = "LandaNia";
	@Override
	public  String getProject() {return project;}
    
	private static String 	buildTimeStamp = "20181113-2333";
	@Override
	public  String getBuildTimeStamp() {return buildTimeStamp;}
    
	private static String 	copyright = "Example Vendor Ltd.";
	@Override
	public  String getCopyright() {return copyright;}
    
	private static String 	mail = "office@vendor.example";
	@Override
	public  String getMail() {return mail;}
    
	private static String 	version = "TS-3.2.0";
	@Override
	public  String getVersion() {return version;}
    
	private static String 	buildRevision = "0";
	@Override
	public  String getBuildRevision() {return buildRevision;}
    
	private static String 	company = "Example Vendor Ltd.";
	@Override
	public  String getCompany() {return company;}
    
	private static String 	buildHost = "jenkins 203.0.113.68";
	@Override
	public  String getBuildHost() {return buildHost;}
    
	private static String 	buildNumber = "915";
	@Override
	public  String getBuildNumber() {return buildNumber;}
    
	private static String 	home = "http://www.vendor.example";
	@Override
	public  String getHome() {return home;}
    


	public static void main(String[] args) throws Exception {
		// Only an exact first argument of -t selects showText; no arguments, or any other first
		// argument, falls through to showInfo. Checking the length first stops args[0] from
		// throwing on an empty array.
		if(args.length == 0 || !args[0].equals("-t")) {
  		JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
  		view.showInfo();
		}
		else {
  		JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
  		view.showText();
		}
	}
	
}
