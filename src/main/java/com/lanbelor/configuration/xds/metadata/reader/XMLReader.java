package com.lanbelor.configuration.xds.metadata.reader;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Base class of the readers that turn an XML stream into a DOM document.
 */
public class XMLReader
{
	public Document readXML(InputStream in) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}
}
