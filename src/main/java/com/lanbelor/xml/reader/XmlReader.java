/*
 * Parses an input stream into a namespace aware DOM document, with a new factory for each call.
 */
package com.lanbelor.xml.reader;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads an XML stream into a namespace aware DOM document.
 */
public class XmlReader
{
	public Document read(InputStream in) throws ParserConfigurationException, SAXException, IOException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// The caller's stream is closed after parsing, also when parsing throws, so it cannot be
		// reused.
		try (InputStream input = in)
		{
			return factory.newDocumentBuilder().parse(input);
		}
	}
}
