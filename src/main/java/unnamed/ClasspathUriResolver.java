package unnamed;

import java.io.IOException;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * Used for allowing to load xslt style sheets (imports & includes) from classpath.
 */
public final class ClasspathUriResolver implements URIResolver
{
  /**
   * Called by the processor when it encounters an xsl:include, xsl:import,
   * or document() function.
   *
   * @param href An href attribute, looked up as a classpath resource.
   * @param base The base URI (not used).
   * @return A StreamSource reading the classpath resource.
   * @throws javax.xml.transform.TransformerException
   *          if the resource is not found or cannot be opened.
   */
  @Override
  public final Source resolve(String href, String base) throws TransformerException
  {
    // The href is looked up from the class loader root and base is ignored, so relative paths
    // resolve against the classpath root.
    StreamSource source = null;
    URL resource = getClass().getClassLoader().getResource(href);
    if (resource == null)
    {
      throw new TransformerException("Resource not found on the classpath: " + href);
    }
    source = new StreamSource();
    try
    {
      source.setInputStream(resource.openStream());
    }
    catch (IOException ex)
    {
      // The I/O failure is wrapped so the XSLT processor receives a TransformerException.
      throw new TransformerException(ex);
    }
    return source;
  }
}
