package unnamed;

/**
 * Layout of the attachment pages.
 */
public class LayoutParams
{
  public final Margins margins;

  public LayoutParams(Margins margins)
  {
    this.margins = margins;
  }
}
