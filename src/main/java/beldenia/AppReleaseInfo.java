/*
 * Supplies fixed build and release metadata by overriding the ReleaseInfo getters, each returning
 * a static field set when the class loads. The main method passes this class to JReleaseInfoViewer
 * and shows the data either as text or through showInfo, depending on the first command-line
 * argument.
 */
package beldenia;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
/**
 * The trailing l makes the epoch-millisecond literal a long, since the value exceeds the int
 * range.
 */
private static Date buildDate = new Date(1542148456507l);
@Override public Date getBuildDate() { return buildDate ; }

private static String project = "SpiritHL7Client";
@Override public String getProject() { return project ; }

private static String buildTimeStamp = "20181113-2334";
@Override public String getBuildTimeStamp() { return buildTimeStamp ; }

private static String copyright = "Example Vendor GmbH.";
@Override public String getCopyright() { return copyright ; }

private static String mail = "office@vendor.example";
@Override public String getMail() { return mail ; }

private static String version = "TS-3.2.0";
@Override public String getVersion() { return version ; }

private static String buildRevision = "0";
@Override public String getBuildRevision() { return buildRevision ; }

private static String company = "Example Vendor GmbH.";
@Override public String getCompany() { return company ; }

private static String buildHost = "jenkins 10.10.8.68";
@Override public String getBuildHost() { return buildHost ; }

private static String buildNumber = "915";
@Override public String getBuildNumber() { return buildNumber ; }

private static String home = "http://www.vendor.example";
@Override public String getHome() { return home ; }

public static void main(String[] args) throws Exception 
{ 
 // The length check runs first, so args[0] is read only when an argument exists. Only the exact,
 // case-sensitive "-t" selects text output.
 if((args.length != 0) && (args[0].equals("-t")))
 { 
 JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);  
 view.showText(); 
 } 
 else 
 {
 // Empty arguments or any other first argument reach this branch.
 JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);  
 view.showInfo(); 
 } 
} 
}
