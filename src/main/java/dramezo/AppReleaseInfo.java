/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a static
 * constant, and offers a launcher that displays it. The getters share no logic, and none of them
 * computes anything. main hands this class, not an instance, to JReleaseInfoViewer and picks text
 * or dialog output from the first argument.
 */
package dramezo;

import com.lanbelor.releaseinfo.ReleaseInfo;

// show release info 
public class AppReleaseInfo extends ReleaseInfo{

    /**
     * The build date is held as epoch milliseconds, and the getter hands back this same shared
     * Date object on every call.
     */
    private static java.util.Date       buildDate       = new java.util.Date(1542148467766L);
    @Override public java.util.Date     getBuildDate    ()  {return buildDate;}

    private static String               project         = "DrameZo";
    @Override public String             getProject      ()  {return project;}

    /**
     * This timestamp is a separate literal, and nothing here keeps it in step with buildDate.
     */
    private static String               buildTimeStamp  = "20181113-2334";
    @Override public String             getBuildTimeStamp   () {return buildTimeStamp;}

    private static String               copyright       = "Example Vendor GmbH.";
    @Override public String             getCopyright    ()     {return copyright;}

    private static String               mail            = "office@example-vendor.example";
    @Override public String             getMail         ()     {return mail;}

    private static String               version         = "TS-3.2.0";
    @Override public String             getVersion      ()  {return version;}

    /**
     * All release values are literals, so a new release means editing these strings by hand.
     */
    private static String               buildRevision   = "0";
    @Override public String             getBuildRevision()     {return buildRevision;}

    private static String               company         = "Example Vendor GmbH.";
    @Override public String             getCompany         () {return company;}

    private static String               buildHost       = "jenkins 10.10.8.68";
    @Override public String             getBuildHost    () {return buildHost;}

    private static String               buildNumber     = "915";
    @Override public String             getBuildNumber   () {return buildNumber;}

    private static String               home            = "http://www.example-vendor.example";
    @Override public String             getHome          () {return home;}


    /**
     * @param args the command line arguments
     */
    public static void main(String [ ] args) throws Exception {
        //  show text with argument "-t", otherwise show dialog
        if (args.length != 0 && args[0].equals("-t"))
        {
            // Reached only when the first argument is exactly "-t". The length check before it
            // keeps an empty argument array from throwing.
            JReleaseInfoViewer   view = new    JReleaseInfoViewer( AppReleaseInfo.class );
            view.showText();
        }else
        {
            // No arguments, or any first argument other than "-t", lands here and shows the dialog
            // form.
            JReleaseInfoViewer   view = new    JReleaseInfoViewer( AppReleaseInfo.class );
            view.showInfo();
        }
    }
}
