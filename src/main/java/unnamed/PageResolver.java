package unnamed;

import java.io.Closeable;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * Tells how the pages of an attachment are oriented.
 */
public interface PageResolver extends Closeable
{
  /**
   * @return the number (1..n) of the first page that cannot be rendered, or 0 when all can
   */
  int findUnsupportedPage(PDDocument document);

  /**
   * @return the direction of the page's text lines relative to its unrotated media box
   */
  PageOrientation resolveOrientation(PDPage page, int pageIndex, PDDocument document) throws IOException;
}
