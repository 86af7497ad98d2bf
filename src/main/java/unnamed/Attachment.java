package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A PDF embedded in the CDA document.
 */
public class Attachment
{
  /** The pages merged into the output: the A4 rendering. */
  public byte[] data;
  byte[] pdfBytes;
  int pageCount;
  final Map<Integer, PageInfo> pages = new HashMap<>();
  String fileName;
  String description;

  PageInfo getPageInfo(int pageNumber)
  {
    return pages.get(pageNumber);
  }

  public static int totalPages(List<Attachment> attachments)
  {
    int total = 0;
    for (Attachment attachment : attachments)
      total += attachment.pageCount;
    return total;
  }
}
