package jalrenix;

import com.lanbelor.releaseinfo.ReleaseInfo;

/**
 * Every value is a fixed static field, so all instances report the same release data, and the
 * getters only return it.
 */
public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * The date the product was built
	 */
	private static java.util.Date buildDate = new java.util.Date(
		1542148398145L);

	/*
	 * (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildDate()
	 */
	public java.util.Date getBuildDate() {
		// Returns the one shared static Date, not a copy, so a change made by a caller is seen by
		// every later call.
		return buildDate;
	}

	/**
	 * Project name
	 */
	private static java.lang.String project = "JalreNix";

	/*
	 * (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getProject()
	 */
	public java.lang.String getProject() {
		return project;
	}

	/**
	 * Build Timestamp (yyyymmdd-hhmm)
	 */
	private static java.lang.String buildTimeStamp = "20181113-2333";

	/*
	 * (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildTimeStamp()
	 */
	public java.lang.String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	/**
	 * copyright
	 */
	private static java.lang.String copyright = "Example Vendor GmbH.";

	/*
	 * (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getCopyright()
	 */
	public java.lang.String getCopyright() {
		return copyright;
	}

	/**
	 * mail
	 */
	private static java.lang.String mail = "office@vendor.example";

	/*
	 * (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getMail()
	 */
	public java.lang.String getMail() {
		return mail;
	}

	/**
	 * version
	 */
	private static java.lang.String version = "TS-3.2.0";

	/*
	 * (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getVersion()
	 */
	public java.lang.String getVersion() {
		return version;
	}

	/**
	 * build revision of this product
	 */
	private static java.lang.String buildRevision = "0";

	/*
	 * (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildRevision()
	 */
	public java.lang.String getBuildRevision() {
		return buildRevision;
	}

	/**
	 * company
	 */
	private static java.lang.String company = "Example Vendor GmbH.";

	/*
	 * (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getCompany()
	 */
	public java.lang.String getCompany() {
		return company;
	}

	/**
	 * build host (computer) name
	 */
	private static java.lang.String buildHost = "jenkins 10.10.8.68";

	/*
	 * (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildHost()
	 */
	public java.lang.String getBuildHost() {
		return buildHost;
	}

	/**
	 * build number of this product
	 */
	private static java.lang.String buildNumber = "915";

	/*
	 * (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildNumber()
	 */
	public java.lang.String getBuildNumber() {
		return buildNumber;
	}

	/**
	 * home
	 */
	private static java.lang.String home = "http://www.vendor.example";

	/*
	 * (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getHome()
	 */
	public java.lang.String getHome() {
		return home;
	}

	/**
	 * Main
	 * 
	 * @param args -t text mode only
	 */
	public static void main(String[] args) throws Exception {
		// The length check must come first, or an empty argument list would throw
		// ArrayIndexOutOfBoundsException on args[0]. Only the first argument is read, and it must
		// be exactly "-t", case-sensitive; any other value or none falls through to showInfo.
		if (args.length != 0 && args[0].equals("-t")) {
			JReleaseInfoViewer view =
				new JReleaseInfoViewer(AppReleaseInfo.class);
			// Text mode only, as the -t flag describes.
			view.showText();
		} else {
			JReleaseInfoViewer view =
				new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}

}
