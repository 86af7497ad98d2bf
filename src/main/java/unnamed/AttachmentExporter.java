/*
 * Decodes a Base64 PDF attachment and records, for each page, its detected content orientation,
 * /Rotate value, media-box orientation, size and target A4 orientation in the attachment's page
 * map. It then redraws each page as a scaled, centred and possibly rotated image on a fresh A4
 * page. processAttachment does the analysis: PDFBox supplies the page list and media boxes,
 * iText's PdfReader supplies the rotation entry, and a DefaultPageResolver supplies the content
 * orientation. renderPages reads only the stored PageInfo entries, so the map must be filled
 * first. The result goes to attachment.pdfBytes, and attachment.pageCount is set along the way.
 */
package unnamed;

import at.gv.elga.cda2pdflib.addon.CDA2PDFBuilder;
import at.gv.elga.cda2pdflib.addon.CDA2PDFException;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public final class AttachmentExporter
{
  /**
   * Failures surface as CDA2PDFException. The code is 20002 when the resolver reports an
   * unsupported page, 20003 when the page map already holds a page number, and 6000 when the bytes
   * cannot be opened; exceptions thrown by renderPages pass through unchanged.
   */
  public final void processAttachment(CDA2PDFBuilder cdaPdf, Attachment attachment, String base64Pdf)
  {
    PDDocument doc = null;
    PageResolver resolver = null;
    PdfReader reader = null;
    try
    {
      final byte[] pdf = DatatypeConverter.parseBase64Binary(base64Pdf);

      // The same decoded bytes are parsed here by PDFBox, later by PdfReader and again inside
      // renderPages, so all three see identical pages.
      doc = PDDocument.load(pdf);

      // HeaderFooterGenerator reads pageCount to number this attachment's header/footer pages.
      attachment.pageCount = doc.getNumberOfPages();

      resolver = new DefaultPageResolver(cdaPdf);
      
      // A positive result is taken as the number of the offending page and shown in the message;
      // zero or less lets processing continue.
      final int unsupportedPage = resolver.findUnsupportedPage(doc);
  
      if (unsupportedPage > 0) {
        resolver.close();
        throw new CDA2PDFException(20002, "Attachment format not supported (page " + unsupportedPage + ")");
      }

      // iText numbers pages from 1 while PDFBox's getPage is 0-based, hence getPageN(i+1) for the
      // same page i.
      reader = new PdfReader(pdf);

      for (int i=0;i<doc.getNumberOfPages();i++)
      {
        final PDPage pageCurrent = doc.getPage(i);

        // determine the page's rotation
        final int rotation;

        // A missing /Rotate entry counts as 0. Only 0 and 90 have their own branches below; other
        // values take the fall-through cases.
        PdfNumber rotationAsNumber = reader.getPageN(i+1).getAsNumber(PdfName.ROTATE);
        if (rotationAsNumber != null)
        {
          rotation = rotationAsNumber.intValue();
        }
        else
        {
          rotation = 0;
        }
        
        PageOrientation detected = resolver.resolveOrientation(pageCurrent, i, doc);

        // get the current page's dimensions
        final PDRectangle rectangle = pageCurrent.getMediaBox();
  
        // determine the target page's orientation
        PageOrientation pageMediaOrientation, pageTargetOrientation;

        // A square media box counts as PORTRAIT because the test is strictly greater.
        pageMediaOrientation = (rectangle.getWidth() > rectangle.getHeight() ? PageOrientation.LANDSCAPE : PageOrientation.PORTRAIT);

        // Example: content detected as LANDSCAPE on a portrait media box with rotation 0 keeps a
        // PORTRAIT target, while the same page with /Rotate 90 gets a LANDSCAPE target.
        if (isLandscape(detected) && pageMediaOrientation == PageOrientation.PORTRAIT && rotation == 0)
        {
          pageTargetOrientation = PageOrientation.PORTRAIT;
        }
        else if (isLandscape(detected) && pageMediaOrientation == PageOrientation.PORTRAIT && rotation == 90)
        {
          pageTargetOrientation = PageOrientation.LANDSCAPE;
        }
        else if (isLandscape(detected) && pageMediaOrientation == PageOrientation.LANDSCAPE)
        {
          // is landscape anyway, leave it as it is
          pageTargetOrientation = PageOrientation.LANDSCAPE;
        }
        else
        {
          // portrait content is placed on a landscape page
          if (detected == PageOrientation.PORTRAIT || detected == PageOrientation.INVERTEDPORTRAIT)
          {
            pageTargetOrientation = PageOrientation.LANDSCAPE;
          }
          else
          {
            // Reached for landscape content on a portrait box whose rotation is neither 0 nor 90,
            // and for any detected value other than the landscape and portrait kinds.
            pageTargetOrientation = PageOrientation.PORTRAIT;
          }
        }

        // With format resolving disabled, every page ends with a PORTRAIT target whatever was
        // chosen above.
        if (pageTargetOrientation == PageOrientation.LANDSCAPE && cdaPdf.isDisableFormatResolving())
        {
          pageTargetOrientation = PageOrientation.PORTRAIT;
        }

        PageInfo pageInfo = new PageInfo(detected, pageTargetOrientation, pageMediaOrientation, rotation, rectangle.getWidth(), rectangle.getHeight());

        final int pageNumber = i+1;

        // Keys are 1-based, like getPageInfo below. An attachment whose map already holds entries,
        // e.g. one processed a second time, is rejected with 20003 on its first page.
        if (attachment.pages.containsKey(pageNumber))
          throw new CDA2PDFException(20003, "Page already processed");

        attachment.pages.put(pageNumber, pageInfo);
      }
      
      // set when no page has a portrait media box
      boolean disableUnrotatingPages = true;
      // Example: a three-page attachment whose media boxes are all wider than tall keeps the flag
      // true. renderPages then takes its scaling choice from isDisableFormatResolving alone and
      // leaves portrait content on landscape targets unrotated.
      for (int i = 1; i <= doc.getNumberOfPages(); i++)
      {
        if (attachment.getPageInfo(i).mediaOrientation == PageOrientation.PORTRAIT)
        {
          disableUnrotatingPages = false;
          break;
        }
      }

      // clean up
      resolver.close();
      // The resolver, PDFBox document and reader are released before rendering, which opens its
      // own PdfReader on the byte array.
      doc.close();
      reader.close();
   
      attachment.pdfBytes = renderPages(cdaPdf, pdf, attachment, disableUnrotatingPages);
    }
    catch (IOException ex)
    {
      throw new CDA2PDFException(6000, "AttachmentExporter: Unable to open pdf file", ex);
    }
    finally
    {
      // also on the error paths; closing an already closed one does nothing
      IOUtils.closeQuietly(resolver, doc, reader);
    }
  }

  /**
   * Builds the output PDF in memory. For each page it sets the A4 size, imports the source page as
   * an image, fits it inside the layout margins keeping its aspect ratio, centres it and rotates
   * it from the stored PageInfo. DocumentException maps to 6001 and IOException to 6002.
   */
  private byte[] renderPages(CDA2PDFBuilder cdaPdf, byte[] pdf, Attachment attachment, boolean disableUnrotatingPages)
  {
    try
    {
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
  
      final PdfReader reader = new PdfReader(pdf);
  
      final Document document = new Document();
  
      final PdfWriter writerAttachment = PdfWriter.getInstance(document, baos);
  
      document.open();
  
      for (int i = 1; i <= reader.getNumberOfPages(); i++)
      {
        PageInfo pageInfo = attachment.getPageInfo(i);
        if (pageInfo.targetOrientation == PageOrientation.PORTRAIT) {
          // The size set here applies from the following newPage call, so it must be set first.
          document.setPageSize(PageSize.A4);
        }
        else {
          document.setPageSize(PageSize.A4.rotate());
        }
  
        document.newPage();
  
        // Wrapping the imported page as an Image lets it be positioned, scaled and rotated like a
        // picture.
        final Image page = Image.getInstance(writerAttachment.getImportedPage(reader, i)); 
  
        LayoutParams layoutParams = cdaPdf.getLayoutParams();
        
        // margins
        float attachmentDocumentTop, attachmentDocumentRight, attachmentDocumentBottom, attachmentDocumentLeft;
        
        attachmentDocumentTop = layoutParams.margins.top;
        attachmentDocumentRight = layoutParams.margins.right;
        attachmentDocumentBottom = layoutParams.margins.bottom;
        attachmentDocumentLeft = layoutParams.margins.left;
        
        boolean scaleHorizontal = false;
        float scale, absPosX, absPosY;
  
        // Horizontal scaling fits the page into the portrait A4 area; the other branch uses an
        // area with A4 width and height swapped.
        if (pageInfo.targetOrientation == PageOrientation.PORTRAIT || pageInfo.rotation == 90 || 
            pageInfo.detectedOrientation == PageOrientation.PORTRAIT || pageInfo.detectedOrientation == PageOrientation.INVERTEDPORTRAIT )
        {
          scaleHorizontal = true;
        }
        
        // When every media box is landscape, this replaces the decision above.
        if (disableUnrotatingPages) 
          scaleHorizontal = cdaPdf.isDisableFormatResolving(); // when resolving is disabled scale horizontal is true
  
        if (scaleHorizontal)
        {
          // check whether to scale according to width or height
          final float pageWidth = PageSize.A4.getWidth() - attachmentDocumentLeft - attachmentDocumentRight;
          final float pageHeight = PageSize.A4.getHeight() - attachmentDocumentTop - attachmentDocumentBottom;
          final float scaleWidth = pageWidth / pageInfo.width;
          final float scaleHeight = pageHeight / pageInfo.height;
  
          // The smaller factor wins so both sides fit. Example with 20pt margins and a 612 x 792
          // page on A4 (595 x 842): the area is 555 x 802, so scaleWidth is about 0.907 and
          // scaleHeight about 1.013, and 0.907 is used. The scaled height of about 718 leaves 84
          // points, giving absPosY of about 62.
          if (scaleWidth <= scaleHeight)
          {
            scale = scaleWidth;
          }
          else
          {
            scale = scaleHeight;
          }
          float scaledWidth = pageInfo.width * scale;
          float scaledHeight = pageInfo.height * scale;
          absPosX = attachmentDocumentLeft + ((pageWidth - scaledWidth) / 2);
          absPosY = attachmentDocumentBottom + ((pageHeight - scaledHeight) / 2);
        }
        else
        {
          // Top and bottom margins are taken from the A4 height used as width, and left and right
          // from the A4 width used as height. Example with 20pt margins and an 842 x 595 page: 802
          // / 842 is about 0.952 and 555 / 595 about 0.933, so scale is about 0.933.
          final float pageWidth = PageSize.A4.getHeight() - attachmentDocumentTop - attachmentDocumentBottom;
          final float pageHeight = PageSize.A4.getWidth() - attachmentDocumentLeft - attachmentDocumentRight;
          final float scaleWidth = pageWidth / pageInfo.width;
          final float scaleHeight = pageHeight / pageInfo.height;
  
          if (scaleWidth <= scaleHeight)
          {
            scale = scaleWidth;
          }
          else
          {
            scale = scaleHeight;
          }
          float scaledWidth = pageInfo.width * scale;
          float scaledHeight = pageInfo.height * scale;
          absPosX = attachmentDocumentBottom + ((pageWidth - scaledWidth) / 2);
          absPosY = attachmentDocumentRight + ((pageHeight - scaledHeight) / 2);
  
        } // scaleHorizontal
  
        page.setAbsolutePosition(absPosX, absPosY);
  
        // scalePercent expects a percentage, so a factor of 0.907 becomes 90.7.
        page.scalePercent(scale * 100);
        
        // when the whole document is in landscape format (disableUnrotatingPages), portrait pages on a landscape target are not rotated
        if (pageInfo.targetOrientation == PageOrientation.PORTRAIT)
        {
          // On a PORTRAIT target, landscape-detected content is placed unrotated and every other
          // detected orientation is turned by 180 degrees. setRotation takes radians, hence
          // Math.toRadians.
          if (pageInfo.detectedOrientation == PageOrientation.LANDSCAPE)
          {
            page.setRotation((float)Math.toRadians(0));
          }
          else
          {
            page.setRotation((float)Math.toRadians(180));
          }
        }
        else if (pageInfo.targetOrientation == PageOrientation.LANDSCAPE && pageInfo.rotation == 90)
        {
          page.setRotation((float)Math.toRadians(-90));
        }
        else if (pageInfo.targetOrientation == PageOrientation.LANDSCAPE && pageInfo.rotation == 0 && pageInfo.detectedOrientation == PageOrientation.LANDSCAPE)
        {
          page.setRotation((float)Math.toRadians(0));
        }
        else if (pageInfo.targetOrientation == PageOrientation.LANDSCAPE && pageInfo.rotation == 0 && pageInfo.detectedOrientation == PageOrientation.PORTRAIT)
        {
          // Portrait content on a landscape target is turned by -270 degrees, unless every media
          // box is landscape, in which case it stays unrotated.
          page.setRotation((float)Math.toRadians(disableUnrotatingPages ? 0 : -270));
        }
        else if (pageInfo.targetOrientation == PageOrientation.SEASCAPE)
        {
          page.setRotation((float)Math.toRadians(0));
        }
        else if (pageInfo.targetOrientation == PageOrientation.LANDSCAPE && pageInfo.detectedOrientation == PageOrientation.INVERTEDPORTRAIT)
        {
          page.setRotation((float)Math.toRadians(270));
        }
        else
        {
          // Catches the remaining cases, e.g. a LANDSCAPE target with rotation 0 and content
          // detected as SEASCAPE, which are turned by 90 degrees.
          page.setRotation((float)Math.toRadians(90));
        }
  
        document.add(page);
      }
  
      // end process
      document.close();
      writerAttachment.flush();
      writerAttachment.close();
      reader.close();
  
      return baos.toByteArray();
    }
    catch (DocumentException ex)
    {
      throw new CDA2PDFException(6001, "AttachmentExporter: Unable to read pdf stream", ex);
    }
    catch (IOException ex)
    {
      throw new CDA2PDFException(6002, "AttachmentExporter: Unable to write pdf stream", ex);
    }
  }

  /**
   * Makes SEASCAPE count as landscape in processAttachment's target decisions.
   */
  private static boolean isLandscape(PageOrientation orientation)
  {
    return orientation == PageOrientation.LANDSCAPE || orientation == PageOrientation.SEASCAPE;
  }
}
