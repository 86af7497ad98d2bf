/*
 * Holds fixed release metadata as static fields shared by every instance and returns them through
 * instance getters. Its main method hands the class to JReleaseInfoViewer, which presents the data
 * in one of two ways chosen by the first argument.
 */
package elrano;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
	 /**
	  * The date is stored as milliseconds since the epoch and built once when the class loads;
	  * each call returns that same Date object.
	  */
	 static private Date buildDate = new Date ((long) 1542148390788L);
	 public Date getBuildDate() 	{ return buildDate;}


	 static private String project = "ElraNo";
	 public String getProject() { return project;}


	 static private String buildTimeStamp = "20181113-2333";
	 public String getBuildTimeStamp() {return buildTimeStamp;}


	 static private String copyright = "Example Vendor Ltd.";
	 public String getCopyright() {return copyright;}

	 static private String mail = "office@vendor.example";
	 public String getMail() { return mail;}

	 static private String version = "TS-3.2.0";
	 public String getVersion() { return version;}


	 static private String buildRevision = "0";
	 public String getBuildRevision() { return buildRevision; }

	 static private String company = "Example Vendor Ltd.";
	 public String getCompany() { return company;}

	 static private String buildHost = "build.example 203.0.113.68";
	 public String getBuildHost() { return buildHost; }

	 static private String buildNumber = "915";
	 public String getBuildNumber() { return buildNumber; }

	 static private String home = "http://www.vendor.example";
	 public String getHome() { return home;}


	 // "-t" prints the release info as text, otherwise it is shown in a viewer
	 public static void main( String[] args) throws Exception
	 {
	 JReleaseInfoViewer view  ;
	        // The length check must run first: with no arguments, args[0] is never read, so
	        // nothing is thrown and the viewer branch runs.
	        if (args.length != 0 && args[0].equals("-t"))
	        {
	            // Both branches pass the class object rather than an instance; only the display
	            // call that follows differs.
	            view = new JReleaseInfoViewer(AppReleaseInfo.class);
	            view.showText();
	        }
	        else
	        {
	            view = new JReleaseInfoViewer(AppReleaseInfo.class);
	            view.showInfo();
	        }
	    }
	
	

}
