/*
 * Writes a DOM tree to a byte stream as UTF-8 XML. A new identity transformer is built on each
 * call.
 */
package com.lanbelor.xml.writer;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes a DOM document as UTF-8 XML.
 */
public class XmlSerializer
{
	public void serialize(Document document, OutputStream out) throws IOException
	{
		try
		{
			// A transformer made without a stylesheet copies the DOM tree to the result unchanged.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(document), new StreamResult(out));
		}
		catch (TransformerException e)
		{
			// Transformer failures are wrapped, so callers of this stream method only have to
			// handle IOException.
			throw new IOException("Document cannot be serialized", e);
		}
	}
}
