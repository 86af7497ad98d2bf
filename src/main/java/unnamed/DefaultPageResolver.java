/*
 * Implements PageResolver with PDFBox: a page is unsupported when its media box has no positive
 * size, and its orientation is the text direction shared by most characters on it, counted by a
 * text stripper limited to that one page.
 */
package unnamed;

import at.gv.elga.cda2pdflib.addon.CDA2PDFBuilder;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

/**
 * Finds a page's orientation from the direction most of its characters run in. Pages without text
 * count as upright.
 */
public class DefaultPageResolver implements PageResolver
{
  /**
   * Indexed by text direction divided by 90: 0 gives LANDSCAPE, 90 INVERTEDPORTRAIT, 180 SEASCAPE,
   * 270 PORTRAIT.
   */
  private static final PageOrientation[] BY_DIRECTION = {
      PageOrientation.LANDSCAPE, PageOrientation.INVERTEDPORTRAIT, PageOrientation.SEASCAPE, PageOrientation.PORTRAIT };

  private final CDA2PDFBuilder builder;

  public DefaultPageResolver(CDA2PDFBuilder builder)
  {
    this.builder = builder;
  }

  @Override
  public int findUnsupportedPage(PDDocument document)
  {
    for (int i = 0; i < document.getNumberOfPages(); i++)
    {
      PDRectangle box = document.getPage(i).getMediaBox();
      if (box.getWidth() <= 0 || box.getHeight() <= 0)
        return i + 1;
    }
    return 0;
  }

  @Override
  public PageOrientation resolveOrientation(PDPage page, int pageIndex, PDDocument document) throws IOException
  {
    if (builder.isDisableFormatResolving())
      return PageOrientation.LANDSCAPE;
    final int[] counts = new int[4];
    PDFTextStripper stripper = new PDFTextStripper()
    {
      @Override
      protected void processTextPosition(TextPosition text)
      {
        // The double modulo keeps the index in 0..3 even for negative directions: -90 gives -1,
        // then 3.
        counts[(Math.round(text.getDir() / 90) % 4 + 4) % 4]++;
      }
    };
    stripper.setStartPage(pageIndex + 1);
    stripper.setEndPage(pageIndex + 1);
    stripper.getText(document);
    int best = 0;
    for (int i = 1; i < counts.length; i++)
    {
      // Strict comparison lets the lower index win ties, so equal counts favour LANDSCAPE.
      if (counts[i] > counts[best])
        best = i;
    }
    return BY_DIRECTION[best];
  }

  @Override
  public void close()
  {
  }
}
