/*
 * Exposes fixed build and release metadata through getters on a ReleaseInfo subclass. A
 * command-line entry point passes this class to a viewer that shows the metadata either as text or
 * in its default form.
 */
package syvonex;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {


	/**
	 * Every value is a static field, so all instances share it and each getter returns that same
	 * stored value; the date is held as milliseconds since the epoch.
	 */
	private static Date buildDate = new Date(1542148455141L);
	public Date getBuildDate() {
		return buildDate;
	}

	private static java.lang.String project = "SyvoNex";
	public java.lang.String getProject() {
		return project;
	}

	private static java.lang.String buildTimeStamp = "20181113-2334";
	public java.lang.String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static java.lang.String copyright = "Example Vendor Ltd.";
	public java.lang.String getCopyright() {
		return copyright;
	}

	private static java.lang.String mail = "office@vendor.example";
	public java.lang.String getMail() {
		return mail;
	}

	private static java.lang.String version = "TS-3.2.0";
	public java.lang.String getVersion() {
		return version;
	}

	private static java.lang.String buildRevision = "0";
	public java.lang.String getBuildRevision() {
		return buildRevision;
	}

	private static java.lang.String company = "Example Vendor Ltd.";
	public java.lang.String getCompany() {
		return company;
	}

	private static java.lang.String buildHost = "jenkins 10.10.8.68";
	public java.lang.String getBuildHost() {
		return buildHost;
	}

	/**
	 * Build number and revision are kept as strings rather than numeric types.
	 */
	private static java.lang.String buildNumber = "915";
	public java.lang.String getBuildNumber() {
		return buildNumber;
	}

	private static java.lang.String home = "http://www.vendor.example";
	public java.lang.String getHome() {
		return home;
	}

	
	/**
	 * The length check comes first so that calling with no arguments reaches the default branch
	 * instead of failing on args[0]; only an exact "-t" selects the text view.
	 */
	public static void main (java.lang.String[] args) throws Exception{
		// run this method in case of [-t]
		if (args.length != 0 && args[0].equals("-t") ) {
			// Text view of ReleaseInfo
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
			// default 
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}		
	}
}
