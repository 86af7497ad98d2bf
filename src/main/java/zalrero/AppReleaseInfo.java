/*
 * Supplies fixed release metadata through instance getters over static fields, and a command-line
 * entry point that passes this class to a viewer for display as text or in the viewer.
 */
package zalrero;

import com.lanbelor.releaseinfo.ReleaseInfo;

public class AppReleaseInfo extends ReleaseInfo
{
	/**
	 * Each getter is an instance method reading a static field, so every instance reports the same
	 * values.
	 */
	public java.util.Date getBuildDate() {return buildDate;}
	/**
	 * The date is stored as milliseconds since the epoch and is not parsed from the time-stamp
	 * string below.
	 */
	private static java.util.Date buildDate=new java.util.Date(1542148398471L);///Date--ReleaseInfoMod-
	public java.lang.String getProject() {return project;}
	private static java.lang.String project="ZalreRo";///Project-ReleaseInfoMod-
	public java.lang.String getBuildTimeStamp() {return buildTimeStamp;}
	private static java.lang.String buildTimeStamp="20181113-2333";///Time Stamp-ReleaseInfoMod-
	public java.lang.String getCopyright() {return copyright;}
	private static java.lang.String copyright="Example Vendor Ltd.";///Copyright owner-ReleaseInfoMod-
	public java.lang.String getMail() {return mail;}
	private static java.lang.String mail="office@vendor.example";///Mail-ReleaseInfoMod-
	public java.lang.String getVersion() {return version;}
	private static java.lang.String version="TS-3.2.0";///Release Version-ReleaseInfoMod-
	public java.lang.String getBuildRevision() {return buildRevision;}
	private static java.lang.String buildRevision="0";///Build Revision-ReleaseInfoMod-
	public java.lang.String getCompany() {return company;}
	private static java.lang.String company="Example Vendor Ltd.";///Company-ReleaseInfoMod-
	public java.lang.String getBuildHost() {return buildHost;}
	private static java.lang.String buildHost="jenkins 10.10.8.68";///Build Host-ReleaseInfoMod-
	public java.lang.String getBuildNumber() {return buildNumber;}
	private static java.lang.String buildNumber="915";///Build Number-ReleaseInfoMod-
	public java.lang.String getHome() {return home;}
	private static java.lang.String home="http://www.vendor.example";///Home of the Company-ReleaseInfoMod-
	/**
	 * Shows the release info as text when called with -t, otherwise in the viewer.
	 */
	public static void main(String[] args) throws Exception
	{
		// The length check runs first, so args[0] is never read on an empty array; only an exact
		// -t picks text, so -T opens the viewer and later arguments are ignored.
		if (args.length == 0 || (!args[0].equals("-t")))
		{
			// The viewer gets the class itself, not an instance.
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
		else
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}
}
