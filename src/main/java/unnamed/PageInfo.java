/*
 * Immutable orientation and size data for one page, which Attachment keeps per page number in its
 * pages map; fields and constructor are package-private, so instances are made and read only
 * within this package.
 */
package unnamed;

/**
 * Orientation and size of one attachment page.
 */
public class PageInfo
{
  final PageOrientation detectedOrientation;
  final PageOrientation targetOrientation;
  final PageOrientation mediaOrientation;
  final int rotation;
  final float width;
  final float height;

  PageInfo(PageOrientation detectedOrientation, PageOrientation targetOrientation, PageOrientation mediaOrientation, int rotation, float width, float height)
  {
    this.detectedOrientation = detectedOrientation;
    this.targetOrientation = targetOrientation;
    this.mediaOrientation = mediaOrientation;
    this.rotation = rotation;
    this.width = width;
    this.height = height;
  }
}
