/*
 * Supplies fixed release metadata for the application as a ReleaseInfo subclass and can show it
 * from the command line. Each value sits in a private static field set when the class loads, so
 * every instance returns the same values through its getters. main passes this class to a viewer
 * that shows the data as text or in its info view.
 */
package talvovia;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
    /**
     * getBuildDate returns this shared Date itself, and Date is mutable, so a caller that changes
     * it alters the value every later call sees.
     */
    private static Date buildDate= new Date(1542148405750L);//2018-11-13T22:33:25
    
    public Date getBuildDate()
    {
		return buildDate;
	}

    private static String project= "TalvoVia"; 
    
    public String getProject()
    {
		return project;
	}

    private static String buildTimeStamp= "20181113-2333";
    
    public String getBuildTimeStamp()
    {
		return buildTimeStamp;
	}

    private static String copyright= "Example Vendor Ltd."; 
    
    public String getCopyright()
    {
		return copyright;
	}

    private static String mail= "office@vendor.example"; 
    
    public String getMail()
    {
		return mail;
	}

    private static String version= "TS-3.2.0"; 
    
    public String getVersion()
    {
		return version;
	}

    private static String buildRevision= "0";
    
    public String getBuildRevision()
    {
		return buildRevision;
	}

    private static String company= "Example Vendor Ltd."; 
    
    public String getCompany()
    {
		return company;
	}

    private static String buildHost= "jenkins 203.0.113.68"; 
    
    public String getBuildHost()
    {
		return buildHost;
	}

    private static String buildNumber= "915";
    
    public String getBuildNumber()
    {
		return buildNumber;
	}

    private static String home= "http://www.vendor.example";
    
    public String getHome()
    {
		return home;
	}
    
    public static void main (String[] args)
    throws Exception
    {
        // The length check runs first so an empty array never reaches args[0]; only an exact "-t"
        // selects text output, and arguments after the first are ignored.
        if (args.length != 0 && args[0].equals("-t")){
            JReleaseInfoViewer view= new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
        else{
            JReleaseInfoViewer view= new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
