/*
 * Immutable page margins, in points, for the attachment layout.
 */
package unnamed;

/**
 * Page margins in points.
 */
public class Margins
{
  public final float top;
  public final float bottom;
  public final float left;
  public final float right;

  /**
   * Argument order is top, bottom, left, right: (42, 62, 27, 27) puts 62 pt at the bottom.
   */
  public Margins(float top, float bottom, float left, float right)
  {
    this.top = top;
    this.bottom = bottom;
    this.left = left;
    this.right = right;
  }
}
