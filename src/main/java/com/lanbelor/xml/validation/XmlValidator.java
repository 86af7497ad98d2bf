/*
 * Validates a DOM document against schemas passed as streams. Each stream is read into memory and
 * indexed by its targetNamespace. A generated root schema then imports every namespace. During
 * compilation a resource resolver serves each import from the in-memory bytes, and a namespace
 * with no stream gets an empty schema. The shared SchemaFactory is locked while its resolver is
 * replaced and the schema is compiled.
 */
package com.lanbelor.xml.validation;

import com.lanbelor.xml.exception.XmlSchemaException;
import com.lanbelor.xml.exception.XmlValidationException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.xml.sax.SAXException;

/**
 * Validates DOM documents against a set of schema streams. Imports between the schemas are
 * resolved by target namespace from the given streams only; nothing is fetched from the network.
 */
public class XmlValidator
{
	/**
	 * Shared by every validate call, so its resolver may be changed only under the lock in
	 * validate.
	 */
	private final SchemaFactory factory;
	private final DOMImplementationLS ls;

	public XmlValidator() throws ClassNotFoundException, InstantiationException, IllegalAccessException, SAXException
	{
		factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		// Empty access lists block schema and DTD loading through external URLs, so every import
		// must be served by the resolver.
		factory.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		factory.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		// Used to create the LSInput objects that the resolver returns.
		ls = (DOMImplementationLS) DOMImplementationRegistry.newInstance().getDOMImplementation("LS");
	}

	/**
	 * @param document the document to check
	 * @param schemas one stream per target namespace; each stream is read and closed
	 */
	public void validate(Document document, InputStream[] schemas) throws XmlSchemaException, XmlValidationException
	{
		// A second stream with the same target namespace replaces the first one's bytes.
		Map<String, byte[]> byNamespace = new LinkedHashMap<String, byte[]>();
		// The generated root schema imports every namespace, so the compiled schema covers all the
		// streams.
		StringBuilder root = new StringBuilder("<xs:schema xmlns:xs=\"" + XMLConstants.W3C_XML_SCHEMA_NS_URI + "\">");
		DocumentBuilderFactory builder = DocumentBuilderFactory.newInstance();
		builder.setNamespaceAware(true);
		try
		{
			for (InputStream schema : schemas)
			{
				byte[] bytes;
				try (InputStream in = schema)
				{
					bytes = in.readAllBytes();
				}
				// Only the targetNamespace of the root element is read. The bytes are parsed again
				// later by the schema factory.
				String namespace = builder.newDocumentBuilder().parse(new ByteArrayInputStream(bytes)).getDocumentElement().getAttribute("targetNamespace");
				byNamespace.put(namespace, bytes);
				root.append("<xs:import namespace=\"" + namespace + "\"/>");
			}
		}
		catch (Exception e)
		{
			throw new XmlSchemaException("Schema cannot be read", e);
		}
		root.append("</xs:schema>");

		Schema schema;
		// Setting the resolver and compiling form one step, so another thread cannot swap the
		// resolver in between.
		synchronized (factory)
		{
			factory.setResourceResolver((type, namespace, publicId, systemId, baseURI) -> {
				LSInput input = ls.createLSInput();
				byte[] bytes = byNamespace.get(namespace);
				// For a namespace that no stream supplied, an empty schema with that target
				// namespace is returned instead of a failing load.
				if (bytes != null)
					input.setByteStream(new ByteArrayInputStream(bytes));
				else
					input.setByteStream(new ByteArrayInputStream(("<xs:schema xmlns:xs=\"" + XMLConstants.W3C_XML_SCHEMA_NS_URI
						+ "\" targetNamespace=\"" + namespace + "\"/>").getBytes(StandardCharsets.UTF_8)));
				return input;
			});
			try
			{
				schema = factory.newSchema(new StreamSource(new StringReader(root.toString())));
			}
			catch (Exception e)
			{
				throw new XmlSchemaException("Schema cannot be compiled: " + e.getMessage(), e);
			}
		}
		try
		{
			// Any violation or read error is rethrown as XmlValidationException with the parser's
			// message.
			schema.newValidator().validate(new DOMSource(document));
		}
		catch (IOException | SAXException e)
		{
			throw new XmlValidationException(e.getMessage(), e);
		}
	}
}
