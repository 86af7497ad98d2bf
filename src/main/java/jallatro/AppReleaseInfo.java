/*
 * Supplies fixed build and product metadata by overriding each ReleaseInfo getter to return a
 * private static constant set at compile time. Running the class directly shows those values
 * either in a viewer window or as plain text.
 */
package jallatro;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo{

   /**
    * Milliseconds since the epoch; getBuildDate hands out this same Date object on every call
    * rather than a fresh one.
    */
   private static Date buildDate = new Date(1542148389592L);

   @Override
   public Date getBuildDate(){return buildDate;}  
   
   private static String project = "JallaTro";

   @Override
   public String getProject(){return project;}
   
   
   private static String buildTimeStamp = "20181113-2333";

   @Override
   public String getBuildTimeStamp(){return buildTimeStamp;}
   
   
   private static String copyright = "Acme Imaging Corp.";

   @Override
   public String getCopyright(){return copyright;}
   
   
   private static String mail = "office@acme-imaging.example";

   @Override
   public String getMail(){return mail;}
   
   
   private static String version = "TS-3.2.0";

   @Override
   public String getVersion(){return version;}
   
   
   private static String buildRevision = "0";

   @Override
   public String getBuildRevision(){return buildRevision;}
   
   
   private static String company = "Acme Imaging Corp.";

   @Override
   public String getCompany(){return company;}
   
   
   private static String buildHost = "jenkins 10.10.8.68";

   @Override
   public String getBuildHost(){return buildHost;}
   
   
   private static String buildNumber = "915";

   @Override
   public String getBuildNumber(){return buildNumber;}
   
   
   private static String home = "http://www.acme-imaging.example";

   @Override
   public String getHome(){return home;}
   
   
   //--- static main() --------------------------------------------------------
   public static void main(String[] args) throws Exception{
      // Only an exact first argument of -t selects text output; no arguments, or any other first
      // argument such as -T, opens the viewer, and later arguments are ignored.
      if(args.length == 0 || !args[0].equals("-t")){
         // show in user interface
         JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
         view.showInfo();
      }else{
         JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
         // The viewer is built exactly as in the other branch; only the display call differs.
         view.showText();
      }// if
   }// method
}// class
