package com.lanbelor.soap.fault;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A SOAP 1.1 or 1.2 Fault element: its code (faultcode, Code/Value) and the reason given with it
 * (faultstring, Reason/Text).
 */
public class Fault
{
	private final Value code;
	private final Detail detail;

	public Fault(Element fault)
	{
		Element code11 = child(fault, "faultcode");
		code = new Value(text(code11 != null ? code11 : child(child(fault, "Code"), "Value")));
		Element reason11 = child(fault, "faultstring");
		String reason = text(reason11 != null ? reason11 : child(child(fault, "Reason"), "Text"));
		detail = reason == null ? null : new Detail(new Value(reason));
	}

	public Value getCode()
	{
		return code;
	}

	/**
	 * @return the detail with the reason, or null if the fault gives no reason
	 */
	public Detail getDetail()
	{
		return detail;
	}

	private static Element child(Element parent, String localName)
	{
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName())) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String text(Element e)
	{
		return e == null ? null : e.getTextContent().trim();
	}

	public static class Value
	{
		private final String value;

		Value(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}
	}

	public static class Detail
	{
		private final Value reason;

		Detail(Value reason)
		{
			this.reason = reason;
		}

		public Value getReason()
		{
			return reason;
		}
	}
}
