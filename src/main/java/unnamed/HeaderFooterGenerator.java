/*
 * Produces a PDF that holds one header/footer page per output page. The main document's pages are
 * numbered first, then each attachment's pages in list order. For each number, buildOverlayPage
 * fills placeholders in an XSL-FO template and has the supplied converter render it. The
 * placeholders cover the patient line, file and attachment names, document states, page counter,
 * optional logo and compiler note. generateDocument then merges the single-page results into one
 * document and saves it to a byte array.
 */
package unnamed;

import at.gv.elga.cda2pdflib.CDA2PDFConverter;
import at.gv.elga.cda2pdflib.addon.CDA2PDFBuilder;
import at.gv.elga.cda2pdflib.addon.CDA2PDFException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Class for creation of header/footer information.
 */
public class HeaderFooterGenerator
{
  /**
   * Builds overlay structure by creating it's single pages and binding them to one document.
   *
   * @param parser Result of document parsing.
   * @return Byte array representing overlay document.
   */
  public final byte[] generateDocument(CDA2PDFConverter fopConverter, int documentPageCount, int totalPagesCount, List<Attachment> attachments, CdaPdfParser parser, CDA2PDFBuilder cdapdf)
  {
    // Example: with documentPageCount 3 and two attachments of 2 and 1 pages, overlay pages are
    // numbered 1 to 6, and the last three carry their attachment's title. totalPagesCount is only
    // shown as the "von" value, and attachment.pageCount must already be set, as processAttachment
    // does.
    final ByteArrayOutputStream boasOut = new ByteArrayOutputStream();
    final PDDocument overlayDocument = new PDDocument();
    // create header and footer for all resulting pdf pages
    List<PDDocument> listOverlayDocuments = new ArrayList<>();

    try
    {
      for (int i=0;i<documentPageCount;i++)
      {
        final PDDocument pageOverlay;

        // datenseite(n)
        pageOverlay = buildOverlayPage(fopConverter, i+1, totalPagesCount, parser, null, cdapdf);
        // Main-document pages get a null attachment, so their footer has no attachment title.
        listOverlayDocuments.add(pageOverlay);
      }

      // seiten der attachments
      int absPageNumber = documentPageCount;

      for (Attachment attachment : attachments)
      {
        for (int p = 0; p < attachment.pageCount; p++)
        {
          // Incremented before use, so numbering continues at documentPageCount + 1.
          absPageNumber++;

          final PDDocument pageOverlay;
          pageOverlay = buildOverlayPage(fopConverter, absPageNumber, totalPagesCount, parser, attachment, cdapdf);

          listOverlayDocuments.add(pageOverlay);
        }
      }

      for (PDDocument doc : listOverlayDocuments)
      {
        // Only the first page of each rendered overlay is taken. The source documents are closed
        // only in the finally block, after save has written these pages.
        overlayDocument.addPage(doc.getPage(0));
      }

      overlayDocument.save(boasOut);
      overlayDocument.close();

      boasOut.flush();
      boasOut.close();
    }
    catch (IOException ex)
    {
      throw new CDA2PDFException(3003, "HeaderFooterGenerator: Unable to read pdf stream", ex);
    }
    finally
    {
      // Runs on success and failure. A close failure becomes 3004 and replaces any exception
      // already being thrown.
      try
      {
        overlayDocument.close();

        for (PDDocument doc : listOverlayDocuments)
        {
          doc.close();
        }
      }
      catch (IOException ex)
      {
        throw new CDA2PDFException(3004, "HeaderFooterGenerator: Unable to close overlay stream", ex);
      }
    }
    return boasOut.toByteArray();
  }

  /**
   * Returns a newly loaded PDDocument that the caller must close. The page is the template with
   * its placeholders filled, rendered by fopConverter.transformString and parsed by PDFBox.
   */
  private PDDocument buildOverlayPage(CDA2PDFConverter fopConverter, int currentPageNumber, int totalPagesCount, CdaPdfParser parser, Attachment attachment, CDA2PDFBuilder cdapdf)
  {
      byte[] pdf;
     
      try
      {
          // The template is read on every call, so once per output page.
          InputStream in = HeaderFooterGenerator.class.getClassLoader().getResourceAsStream("cda2pdf/trans/template_portrait.fo");
  
          BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
  
          String line;
          String total = "";
          while ((line = br.readLine()) != null)
          {
              // readLine drops line terminators, so lines are joined without separators before
              // trimming.
              total += line;
          }
          br.close();
          
          total = total.trim();
          
          // #REGIONSTART# is replaced only when the compiler note is enabled, giving the note a
          // 10mm start region.
          if(cdapdf.isShowDocumentCompiler()) {
            total = total.replace("#REGIONSTART#", "<fo:region-start extent=\"10mm\"/>");
          }
  
          String documentStateHeader = "";
          
          String attachmentTitle = "";
          
          if (attachment != null) {
            attachmentTitle = "Anhang " + escapeXml(attachment.fileName) + ": " + escapeXml(attachment.description); 
          }
          
          // the first page has no header
          if (currentPageNumber != 1) {
            // The header is built only for pages after the first, so #DOCUMENTSTATEHEADER# becomes
            // empty on page 1.
            String patientInfo;
            // The birth date is appended only when present.
            if (parser.getPatientBirthDate() != null) {
              patientInfo = "Patient: " + escapeXml(parser.getPatientName()) + " geboren am: " + escapeXml(parser.getPatientBirthDate());
            }
            else {
              patientInfo = "Patient: " + escapeXml(parser.getPatientName());
            }
            documentStateHeader += "<fo:static-content flow-name=\"header\">";
            documentStateHeader += "  <fo:block-container>";
            documentStateHeader += buildDocumentStatesBlock(cdapdf);
            documentStateHeader += "    <fo:block font-size=\"9pt\">" + patientInfo + "</fo:block>";
            documentStateHeader += "    <fo:block line-height=\"10%\">";
            documentStateHeader += "      <fo:leader leader-pattern=\"rule\" rule-thickness=\"0.75pt\" leader-length=\"100%\"/>";
            documentStateHeader += "    </fo:block>";
            documentStateHeader += "  </fo:block-container>";
            documentStateHeader += "</fo:static-content>";
          }
          
          total = total.replace("#DOCUMENTSTATEHEADER#", documentStateHeader);
  
          String pdfFileName = escapeXml(parser.getPdfFileName());
          String currentPage = String.valueOf(currentPageNumber);
          String totalPages = String.valueOf(totalPagesCount);
          String documentState = "";
          
          documentState += "<fo:table table-layout=\"fixed\" width=\"100%\">";
          // Example: widths 50, 30 and 20 give columns of 50%, 30% and 20% with the logo, and 50%
          // and 50% without it. Indexes 0 to 2 are read in every case.
          documentState += "  <fo:table-column column-width=\"" + cdapdf.getFooterColumnsWidth()[0] + "%\"/>";
          if (cdapdf.isShowFooterLogo()) {
            documentState += "<fo:table-column column-width=\"" + cdapdf.getFooterColumnsWidth()[1] + "%\"/>";
            documentState += "<fo:table-column column-width=\"" + cdapdf.getFooterColumnsWidth()[2] + "%\"/>";
          }
          else {
            documentState += "<fo:table-column column-width=\"" + (cdapdf.getFooterColumnsWidth()[1] + cdapdf.getFooterColumnsWidth()[2]) + "%\"/>";
          }
          documentState += "  <fo:table-body>";
          documentState += "    <fo:table-row>";
          documentState += "      <fo:table-cell>";
          documentState += "        <fo:block font-size=\"9pt\" margin-top=\"1pt\">" + pdfFileName + "</fo:block>";
          // Only attachment pages get the title line, because the title stays empty for
          // main-document pages.
          if (attachmentTitle != null && !attachmentTitle.isEmpty()) {
            documentState += "    <fo:block font-size=\"9pt\" margin-top=\"3pt\">" + attachmentTitle + "</fo:block>";
          }
          // The state block appears in the footer on every page including page 1, while its header
          // copy is skipped there.
          documentState += buildDocumentStatesBlock(cdapdf);
          documentState += "      </fo:table-cell>";
          documentState += "      <fo:table-cell text-align=\"right\">";
          documentState += "        <fo:block font-size=\"9pt\" margin-top=\"1pt\">";
          documentState += "          Seite " + currentPage + " von " + totalPages;
          documentState += "        </fo:block>";
          documentState += "      </fo:table-cell>";
          if (cdapdf.isShowFooterLogo()) {
            documentState += "  <fo:table-cell text-align=\"right\">";
            documentState += "    <fo:block " + cdapdf.getLogoStyle() + ">" + (cdapdf.isShowFooterLogo() ? "<fo:external-graphic height=\"1.1cm\" content-height=\"1.1cm\" scaling=\"uniform\" src=\"url('" + cdapdf.getLogoB64String() + "')\"/>" : "") + "</fo:block>";
            documentState += "  </fo:table-cell>";
          }
          documentState += "    </fo:table-row>";
          documentState += "  </fo:table-body>";
          documentState += "</fo:table>";
          
          total = total.replace("#DOCUMENTSTATEFOOTER#", documentState);
          
          String user = escapeXml(cdapdf.getAuthUser());
          // Uses the per-thread yyyy-MM-dd HH:mm formatter from DateFormats.
          String date = DateFormats.dateTimeFormat.get().format(cdapdf.getCreatedDate());
          
          String docCompiler = "";
          if(cdapdf.isShowDocumentCompiler()) {
            // The note goes into the start region, turned by 90 degrees so it runs along the page
            // edge.
            docCompiler += "<fo:static-content flow-name=\"xsl-region-start\">";
            docCompiler += "  <fo:block-container reference-orientation=\"90\">";
            docCompiler += "    <fo:block text-align=\"center\" font-size=\""+cdapdf.getAuthUserFontSize()+"\">PDF erstellt von "+user+" am "+date+"</fo:block>";
            docCompiler += "  </fo:block-container>";
            docCompiler += "</fo:static-content>";
          }
          
          total = total.replace("#DOCUMENTCOMPILER#", docCompiler);
          
          // Deprecated documents get grey text; all others get black.
          if (cdapdf.isDocumentDeprecated()) {
            total = total.replace("#FONTCOLOR#", "#666666");
          }
          else {
            total = total.replace("#FONTCOLOR#", "black");
          }

          pdf = fopConverter.transformString(total);

          return PDDocument.load(new ByteArrayInputStream(pdf));

      } catch (UnsupportedEncodingException ex)
      {
          // UnsupportedEncodingException is a subclass of IOException, so its clause has to come
          // first to be reachable.
          throw new CDA2PDFException(3000, "HeaderFooterGenerator: Template encoding not supported", ex);
      } catch (IOException ex)
      {
          throw new CDA2PDFException(3001, "HeaderFooterGenerator: Unable to load template", ex);
      }
  }

  private String buildDocumentStatesBlock(CDA2PDFBuilder cdapdf)
  {
    // Returns empty when there are no states, so callers insert nothing; otherwise it returns one
    // bold red 18pt block holding the escaped, comma-joined states.
    String docState = HeaderFooterGenerator.joinDocumentStates(cdapdf);

    if (docState.isEmpty())
      return "";

    String docStates = "";

    docStates += "<fo:block font-weight=\"bold\" color=\"#FF0000\" font-size=\"18pt\" letter-spacing=\"3pt\">";

    docStates += escapeXml(docState);

    docStates += "</fo:block>";

    return docStates;
  }

  /**
   * Replaces the five XML special characters, for example a<b becomes a&lt;b. A null value becomes
   * the text "null" through String.valueOf.
   */
  private static String escapeXml(Object value)
  {
    String text = String.valueOf(value);
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Joins the builder's states with ", ", e.g. states A and B give "A, B". A null or empty list
   * gives an empty string.
   */
  public static String joinDocumentStates(CDA2PDFBuilder cdapdf)
  {
    String stateLabels = "";

    if (cdapdf.getDocumentStates() != null)
    {
      for (String state : cdapdf.getDocumentStates())
      {
        if (!stateLabels.isEmpty())
          stateLabels += ", ";

        stateLabels += state;
      }
    }

    return stateLabels;
  }
}
