/*
 * Writes a DOM node out as XML text without an XML declaration. Any failure returns the
 * exception's text in angle brackets instead of throwing.
 */
package com.melvitro.forward;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public class XmlUtil {

	/**
	 * The element as XML text; the error text when it can't be written.
	 */
	public static String elemToString(Node elem) {
		try {
			// Creates a new transformer on each call. No indenting is set, so the output keeps the
			// node's own whitespace.
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(elem), new StreamResult(w));
			return w.toString();
		} catch (Exception e) {
			// Callers can't tell this error text from real XML by its shape alone.
			return "<" + e + ">";
		}
	}
}
