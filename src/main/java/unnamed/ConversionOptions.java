package unnamed;

import java.util.Date;
import java.util.HashMap;

/**
 * Options of a conversion: the user it is made for, its date and the page layout.
 */
public class ConversionOptions
{
  private final Date createdDate = new Date();
  private String authUser = "";

  /**
   * @return the states printed on every page, or null for none
   */
  public String[] getDocumentStates()
  {
    return null;
  }

  /**
   * @return a new map; each entry becomes a parameter of the stylesheet
   */
  public HashMap<String, Object> getTransformParameters()
  {
    return new HashMap<String, Object>();
  }

  /**
   * @return the footer logo as a data: URI
   */
  public String getLogoB64String()
  {
    return "";
  }

  /**
   * @return attributes of the footer logo's block
   */
  public String getLogoStyle()
  {
    return "";
  }

  /**
   * @return the widths of the three footer columns in percent
   */
  public int[] getFooterColumnsWidth()
  {
    return new int[] {60, 25, 15};
  }

  public LayoutParams getLayoutParams()
  {
    return new LayoutParams(new Margins(42, 62, 27, 27));
  }

  public String getAuthUserFontSize()
  {
    return "8pt";
  }

  /**
   * No option marks a document as cancelled.
   */
  public boolean isDocumentDeprecated()
  {
    return false;
  }

  public boolean isShowFooterLogo()
  {
    return true;
  }

  protected static String toFlag(boolean value)
  {
    return String.valueOf(value);
  }

  public void setAuthUser(String authUser)
  {
    this.authUser = authUser;
  }

  public String getAuthUser()
  {
    return authUser;
  }

  /**
   * @return the time these options were made, used as the creation date of the PDF
   */
  public Date getCreatedDate()
  {
    return createdDate;
  }
}
