/*
 * Implements ErrorListener so a transformation records its errors in the public errors list
 * instead of throwing, while warnings go only to the log.
 */
package unnamed;

import at.gv.elga.cda2pdflib.addon.CDA2PDFException;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Collects the errors of an XSLT transformation as CDA2PDFException 1014; warnings are only logged.
 */
public class ErrorCollector implements ErrorListener
{
  private final static Logger logger = LogManager.getLogger(ErrorCollector.class);

  public final List<CDA2PDFException> errors = new ArrayList<>();

  @Override
  public void warning(TransformerException exception)
  {
    logger.warn(exception.getMessageAndLocation());
  }

  @Override
  public void error(TransformerException exception)
  {
    errors.add(new CDA2PDFException(1014, "CDA2PDFConverter: Transformation error: " + exception.getMessageAndLocation(), exception));
  }

  @Override
  public void fatalError(TransformerException exception)
  {
    // Fatal errors are collected the same way, with code 1014; nothing is thrown, so a caller has
    // to inspect errors afterwards.
    error(exception);
  }
}
