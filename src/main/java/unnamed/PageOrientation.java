package unnamed;

/**
 * Direction of a page or of its text lines. For detected orientations, LANDSCAPE means upright
 * horizontal text, SEASCAPE upside down text, PORTRAIT text running top to bottom and
 * INVERTEDPORTRAIT text running bottom to top.
 */
public enum PageOrientation
{
  PORTRAIT, LANDSCAPE, SEASCAPE, INVERTEDPORTRAIT
}
