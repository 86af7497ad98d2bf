/*
 * Reopens a finished PDF from its bytes, adds document information, PDF/A-3 XMP metadata, an
 * output intent, mark info, a language and the CDA bytes as an embedded associated file, then
 * saves into a new stream and leaves the input stream unchanged. The title comes from the parser's
 * PDF file name, the author and dates from the builder, and they are written the same way into the
 * information dictionary and the XMP so both agree. Any IOException becomes CDA2PDFException 5000.
 */
package unnamed;

import at.gv.elga.cda2pdflib.addon.CDA2PDFBuilder;
import at.gv.elga.cda2pdflib.addon.CDA2PDFException;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDMarkInfo;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;

/**
 * Adds the document information, the PDF/A-3 XMP metadata, an sRGB output intent and the source CDA
 * as associated file to the finished PDF.
 */
public class PdfMetadataWriter
{
  private static final String PRODUCER = "Example Vendor";

  public ByteArrayOutputStream addMetadata(ByteArrayOutputStream pdf, CDA2PDFBuilder builder, CdaPdfParser cda, byte[] cdaData)
  {
    // try-with-resources closes the loaded document even when saving fails.
    try (PDDocument document = PDDocument.load(pdf.toByteArray()))
    {
      // One Calendar from the builder's creation date serves as creation, modification and
      // embedded-file date.
      Calendar created = Calendar.getInstance();
      created.setTime(builder.getCreatedDate());
      String title = cda.getPdfFileName();

      PDDocumentInformation info = document.getDocumentInformation();
      info.setTitle(title);
      info.setAuthor(builder.getAuthUser());
      info.setCreator(PRODUCER);
      info.setProducer(PRODUCER);
      info.setCreationDate(created);
      info.setModificationDate(created);

      PDDocumentCatalog catalog = document.getDocumentCatalog();
      // The XXX pattern writes the zone offset with a colon, e.g. +01:00, or Z for a zero offset,
      // the form XMP dates use.
      String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(builder.getCreatedDate());
      // Title and author are escaped because they are inserted as element text; the PDF/A
      // identification declares part 3, conformance A.
      String xmp = "<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>"
          + "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
          + "<rdf:Description rdf:about=\"\" xmlns:pdfaid=\"http://www.aiim.org/pdfa/ns/id/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
          + " xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\" xmlns:pdf=\"http://ns.adobe.com/pdf/1.3/\">"
          + "<pdfaid:part>3</pdfaid:part><pdfaid:conformance>A</pdfaid:conformance>"
          + "<dc:format>application/pdf</dc:format>"
          + "<dc:title><rdf:Alt><rdf:li xml:lang=\"x-default\">" + escape(title) + "</rdf:li></rdf:Alt></dc:title>"
          + "<dc:creator><rdf:Seq><rdf:li>" + escape(builder.getAuthUser()) + "</rdf:li></rdf:Seq></dc:creator>"
          + "<xmp:CreateDate>" + date + "</xmp:CreateDate><xmp:ModifyDate>" + date + "</xmp:ModifyDate>"
          + "<xmp:MetadataDate>" + date + "</xmp:MetadataDate><xmp:CreatorTool>" + PRODUCER + "</xmp:CreatorTool>"
          + "<pdf:Producer>" + PRODUCER + "</pdf:Producer>"
          + "</rdf:Description></rdf:RDF></x:xmpmeta><?xpacket end=\"w\"?>";
      catalog.setMetadata(new PDMetadata(document, new ByteArrayInputStream(xmp.getBytes(StandardCharsets.UTF_8))));

      // An existing output intent is kept; the JDK's sRGB profile is added only when the document
      // has none.
      if (catalog.getOutputIntents().isEmpty())
      {
        PDOutputIntent intent = new PDOutputIntent(document, new ByteArrayInputStream(ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData()));
        intent.setInfo("sRGB IEC61966-2.1");
        intent.setOutputCondition("sRGB IEC61966-2.1");
        intent.setOutputConditionIdentifier("sRGB IEC61966-2.1");
        intent.setRegistryName("http://www.color.org");
        catalog.addOutputIntent(intent);
      }
      PDMarkInfo markInfo = new PDMarkInfo();
      // Marked content and the document language are declared here too; the language is fixed to
      // German.
      markInfo.setMarked(true);
      catalog.setMarkInfo(markInfo);
      catalog.setLanguage("de");

      PDEmbeddedFile embeddedFile = new PDEmbeddedFile(document, new ByteArrayInputStream(cdaData));
      embeddedFile.setSubtype("text/xml");
      embeddedFile.setSize(cdaData.length);
      embeddedFile.setModDate(created);
      PDComplexFileSpecification fileSpecification = new PDComplexFileSpecification();
      fileSpecification.setFile("cda.xml");
      // The plain and the Unicode file name and embedded-file entries are set to the same values.
      fileSpecification.setFileUnicode("cda.xml");
      fileSpecification.setEmbeddedFile(embeddedFile);
      fileSpecification.setEmbeddedFileUnicode(embeddedFile);
      // AFRelationship Source marks the CDA as the source of this PDF; the catalog AF array below
      // lists it as an associated file.
      fileSpecification.getCOSObject().setName("AFRelationship", "Source");
      PDEmbeddedFilesNameTreeNode embeddedFiles = new PDEmbeddedFilesNameTreeNode();
      // The embedded-files tree gets this single entry under the key cda.xml.
      embeddedFiles.setNames(Collections.singletonMap("cda.xml", fileSpecification));
      PDDocumentNameDictionary names = new PDDocumentNameDictionary(catalog);
      names.setEmbeddedFiles(embeddedFiles);
      catalog.setNames(names);
      COSArray associatedFiles = new COSArray();
      associatedFiles.add(fileSpecification);
      catalog.getCOSObject().setItem(COSName.getPDFName("AF"), associatedFiles);

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      document.save(out);
      return out;
    }
    catch (IOException exception)
    {
      throw new CDA2PDFException(5000, "PdfMetadataWriter: Unable to add metadata", exception);
    }
  }

  private static String escape(String text)
  {
    // & is replaced first so the ampersands of the entities added afterwards are not escaped
    // again: "a&b<c" becomes "a&amp;b&lt;c".
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
