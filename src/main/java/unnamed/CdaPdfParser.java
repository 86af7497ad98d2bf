/*
 * Parses a CDA byte array with a namespace-aware DOM parser and keeps what it finds for the
 * getters: the patient's name and formatted birth date, a PDF file name built from the title and
 * effective time, and one Attachment per embedded PDF. The getters return null until parse2 has
 * run. Elements are found through child, which follows only direct HL7-namespace children and
 * passes null along, so a missing element anywhere in a path yields null rather than an exception.
 * Each PDF found goes with its Base64 text to AttachmentExporter and is appended to attachments in
 * document order.
 */
package unnamed;

import at.gv.elga.cda2pdflib.addon.CDA2PDFBuilder;
import at.gv.elga.cda2pdflib.addon.CDA2PDFException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads from a CDA document what the PDF shows besides the rendered body: the patient, the file
 * name and the embedded PDFs, which it has rendered onto A4 pages.
 */
public class CdaPdfParser
{
  /**
   * Every element lookup compares against this namespace URI, so elements outside it, or without a
   * namespace, are never matched.
   */
  private static final String HL7 = "urn:hl7-org:v3";

  /** The embedded PDFs in document order. */
  public final List<Attachment> attachments = new ArrayList<>();

  private final CDA2PDFBuilder builder;
  private String pdfFileName;
  private String patientName;
  private String patientBirthDate;

  public CdaPdfParser(CDA2PDFBuilder builder)
  {
    this.builder = builder;
  }

  /**
   * Parses the CDA document without loading external entities or DTDs.
   */
  public void parse2(byte[] cdaData)
  {
    Document document;
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Namespace awareness is required: without it getLocalName and getNamespaceURI return null,
      // and child and sectionTitle would match nothing.
      factory.setNamespaceAware(true);
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(cdaData));
    }
    catch (ParserConfigurationException | SAXException | IOException exception)
    {
      throw new CDA2PDFException(4000, "CdaPdfParser: Unable to parse CDA document", exception);
    }
    Element root = document.getDocumentElement();

    Element patient = child(child(child(root, "recordTarget"), "patientRole"), "patient");
    Element name = child(patient, "name");
    // The name starts empty rather than null, so a patient without a name element yields "" from
    // getPatientName.
    patientName = "";
    if (name != null)
    {
      for (Node part = name.getFirstChild(); part != null; part = part.getNextSibling())
      {
        // Joins the trimmed text of each non-blank child element with one space, e.g. given "A"
        // and family "B" become "A B"; blank parts add no extra space.
        if (part.getNodeType() == Node.ELEMENT_NODE && !part.getTextContent().trim().isEmpty())
          patientName += (patientName.isEmpty() ? "" : " ") + part.getTextContent().trim();
      }
      // Falls back to the whole trimmed text when no child element has any, e.g. a name written as
      // plain text.
      if (patientName.isEmpty())
        patientName = name.getTextContent().trim();
    }
    Date birthDate = parseTime(value(child(patient, "birthTime")));
    patientBirthDate = birthDate == null ? null : DateFormats.longDateFormat.get().format(birthDate);

    Element title = child(root, "title");
    // Each run of characters other than letters, digits and hyphens becomes one underscore, e.g.
    // "Lab report 2/3." gives "Lab_report_2_3_".
    String fileName = title == null ? "" : title.getTextContent().trim().replaceAll("[^\\p{L}\\p{N}-]+", "_");
    Date effectiveTime = parseTime(value(child(root, "effectiveTime")));
    // An underscore separates the stamp only when a title part exists; with neither title nor time
    // the name falls back to "CDA.pdf".
    if (effectiveTime != null)
      fileName += (fileName.isEmpty() ? "" : "_") + DateFormats.fileStampFormat.get().format(effectiveTime);
    pdfFileName = (fileName.isEmpty() ? "CDA" : fileName) + ".pdf";

    Element nonXmlText = child(child(child(root, "component"), "nonXMLBody"), "text");
    if (nonXmlText != null && "application/pdf".equals(nonXmlText.getAttribute("mediaType")))
      addAttachment(nonXmlText, "1", title == null ? "" : title.getTextContent().trim());

    // getElementsByTagNameNS searches all descendants in document order, so media at any depth are
    // found, after the nonXMLBody attachment.
    NodeList media = root.getElementsByTagNameNS(HL7, "observationMedia");
    for (int i = 0; i < media.getLength(); i++)
    {
      Element observationMedia = (Element) media.item(i);
      Element value = child(observationMedia, "value");
      if (value == null || !"application/pdf".equals(value.getAttribute("mediaType")) || !"B64".equals(value.getAttribute("representation")))
        continue;
      String fileNameOfAttachment = observationMedia.getAttribute("ID");
      // getAttribute returns "" for a missing ID; the fallback number counts every attachment
      // added so far, so after a nonXMLBody attachment the first unnamed media becomes "2".
      if (fileNameOfAttachment.isEmpty())
        fileNameOfAttachment = String.valueOf(attachments.size() + 1);
      addAttachment(value, fileNameOfAttachment, sectionTitle(observationMedia));
    }
  }

  private void addAttachment(Element base64, String fileName, String description)
  {
    Attachment attachment = new Attachment();
    attachment.fileName = fileName;
    attachment.description = description;
    new AttachmentExporter().processAttachment(builder, attachment, base64.getTextContent().trim());
    // data is read only after processAttachment, taking whatever pdfBytes the exporter left in the
    // attachment.
    attachment.data = attachment.pdfBytes;
    attachments.add(attachment);
  }

  private static String sectionTitle(Element element)
  {
    // Walks ancestors nearest first and stops at the Document node, which is not an Element; the
    // nearest HL7 section decides, even when it has no title.
    for (Node node = element.getParentNode(); node instanceof Element; node = node.getParentNode())
    {
      if ("section".equals(node.getLocalName()) && HL7.equals(node.getNamespaceURI()))
      {
        Element title = child((Element) node, "title");
        return title == null ? "" : title.getTextContent().trim();
      }
    }
    return "";
  }

  private static Element child(Element parent, String localName)
  {
    if (parent == null)
      return null;
    // Only direct children are checked and the first match wins; a null parent returns null so
    // lookups can be chained.
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
    {
      if (node.getNodeType() == Node.ELEMENT_NODE && localName.equals(node.getLocalName()) && HL7.equals(node.getNamespaceURI()))
        return (Element) node;
    }
    return null;
  }

  private static String value(Element element)
  {
    return element == null ? null : element.getAttribute("value");
  }

  /**
   * Reads an HL7 time stamp (YYYYMMDD[hhmm...]) to the minute; null when it has no full date.
   */
  private static Date parseTime(String value)
  {
    if (value == null || value.length() < 8)
      return null;
    try
    {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(DateFormats.compactDateFormat.get().parse(value.substring(0, 8)));
      // Hour and minute are set only when characters 8 to 11 are four digits: "YYYYMMDD1130"
      // becomes 11:30, "YYYYMMDD+0100" stays at midnight; seconds and zone are ignored.
      if (value.length() >= 12 && value.substring(8, 12).matches("\\d{4}"))
      {
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(value.substring(8, 10)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(value.substring(10, 12)));
      }
      return calendar.getTime();
    }
    catch (ParseException exception)
    {
      return null;
    }
  }

  public String getPdfFileName()
  {
    return pdfFileName;
  }

  public String getPatientName()
  {
    return patientName;
  }

  /**
   * @return the birth date as "dd. MMMM yyyy", or null when the document has none
   */
  public String getPatientBirthDate()
  {
    return patientBirthDate;
  }
}
