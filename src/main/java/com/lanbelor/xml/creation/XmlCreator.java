/*
 * Parses an XML stream into a DOM document by handing it to a new XmlReader, which closes the
 * stream and keeps namespaces.
 */
package com.lanbelor.xml.creation;

import com.lanbelor.xml.reader.XmlReader;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Creates DOM documents.
 */
public class XmlCreator
{
	public static Document createDocument(InputStream in) throws ParserConfigurationException, SAXException, IOException
	{
		return new XmlReader().read(in);
	}
}
