/*
 * Resolves resource URIs for the FOP factory by loading LiberationSans font files from the
 * classpath; any other URI or a font that cannot be found raises a RuntimeException, and output
 * streams are never given out.
 */
package at.gv.elga.cda2pdflib;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import org.apache.xmlgraphics.io.Resource;
import org.apache.xmlgraphics.io.ResourceResolver;

public class CDA2PDFResourceResolver implements ResourceResolver {

	public OutputStream getOutputStream(URI uri) {
		throw new RuntimeException("1024: URI Stream Resolving not supported.");
	}

	public Resource getResource(URI uri) {
		String fontPath = "/cda2pdf/fonts/LiberationSans-";
		// Only a URI holding the font marker exactly once splits into two parts; for example,
		// ".../cda2pdf/fonts/LiberationSans-Bold.ttf" yields "Bold.ttf", which is loaded as
		// "/cda2pdf/fonts/LiberationSans-Bold.ttf".
		String[] parts = uri.toString().split("cda2pdf/fonts/LiberationSans-");

		switch(parts.length)
		{
		case 2:
			fontPath += parts[1];
			InputStream fontStream = getClass().getResourceAsStream(fontPath);
			if( fontStream != null )
				return new Resource(fontStream);
			else
				throw new RuntimeException("1026: URI resolving of (" + uri.toString() + ") to font (" + fontPath + ") failed.");
		default:
			throw new RuntimeException("1025: URI resolving of (" + uri.toString() + ") failed. Invalid URI.");
		}

	}
}
