// Stand-in for dcm4che 1.x's org.dcm4che.data.DcmObject: data elements in tag order.
package org.dcm4che.data;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

public class DcmObject
{
	static final String IMPLICIT_VR_LE = "1.2.840.10008.1.2";

	final TreeMap<Integer, DcmElement> elements = new TreeMap<>(Integer::compareUnsigned);
	/** The data set holding the sequence this item belongs to; null at the top. */
	DcmObject parent;

	public DcmElement get(int tag)
	{
		return elements.get(tag);
	}

	/**
	 * @return the first value without padding; null if the element is absent or empty
	 */
	public String getString(int tag)
	{
		DcmElement element = get(tag);
		return element == null ? null : element.getString();
	}

	/**
	 * @return (0008,0005) of this object or the nearest one above it; null if none has it
	 */
	public SpecificCharacterSet getSpecificCharacterSet()
	{
		String term = getString(0x00080005);
		if (term != null)
			return SpecificCharacterSet.valueOf(term);
		return parent == null ? null : parent.getSpecificCharacterSet();
	}

	/**
	 * Sets an element with the VR of the data dictionary; null gives an empty element.
	 */
	public DcmElement putXX(int tag, String value)
	{
		return put(new DcmElement(tag, DcmElement.vrOf(tag), value == null ? "" : value, null, null));
	}

	public DcmElement putUS(int tag, int value)
	{
		return put(new DcmElement(tag, "US", null, new byte[] { (byte) value, (byte) (value >> 8) }, null));
	}

	public DcmElement putSQ(int tag)
	{
		return put(new DcmElement(tag, "SQ", null, null, this));
	}

	DcmElement put(DcmElement element)
	{
		elements.put(element.tag, element);
		return element;
	}

	@Override
	public String toString()
	{
		StringBuilder text = new StringBuilder();
		for (DcmElement element : elements.values())
			text.append(element).append('\n');
		return text.toString();
	}

	Charset charset()
	{
		SpecificCharacterSet cs = getSpecificCharacterSet();
		return cs == null ? StandardCharsets.ISO_8859_1 : cs.charset;
	}
}
