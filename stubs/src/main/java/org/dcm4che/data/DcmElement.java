// Stand-in for dcm4che 1.x's org.dcm4che.data.DcmElement: one data element, a value or a sequence of items.
package org.dcm4che.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DcmElement
{
	private static final String DICTIONARY = "00000002UI 00000003UI 00000100US 00000110US 00000120US 00000700US 00000800US 00000900US 00000902LO "
			+ "00001000UI 00001001UI 00001002US 00001008US 00020001OB 00020002UI 00020003UI 00020010UI 00020012UI 00020013SH 00020016AE "
			+ "00080005CS 00080008CS 00080012DA 00080013TM 00080016UI 00080018UI 00080020DA 00080023DA 00080030TM 00080033TM "
			+ "00080050SH 00080054AE 00080060CS 00080070LO 00080090PN 00080100SH 00080102SH 00080103SH 00080104LO 00080105CS "
			+ "0008103ELO 00081111SQ 00081115SQ 00081150UI 00081155UI 00081160IS 00081195UI 00081197US 00081198SQ 00081199SQ "
			+ "00100010PN 00100020LO 00100021LO 00100030DA 00100040CS 0020000DUI 0020000EUI 00200010SH 00200011IS 00200013IS "
			+ "00280002US 00280004CS 00280008IS 00280010US 00280011US 00280100US 00280101US 00280102US 00280103US "
			+ "0040A010CS 0040A040CS 0040A043SQ 0040A050CS 0040A123PN 0040A160UT 0040A375SQ 0040A504SQ 0040A730SQ "
			+ "0040DB00CS 0040E011UI 00080056CS 00400252CS 00880130SH 00880140UI 7FE00010OW";
	private static final Map<Integer, String> VRS = new HashMap<>();
	static
	{
		for (String entry : DICTIONARY.split(" "))
			VRS.put(Integer.parseUnsignedInt(entry.substring(0, 8), 16), entry.substring(8));
	}
	static final String TEXT_VRS = "AE AS CS DA DS DT IS LO LT PN SH ST TM UC UI UR UT";

	final int tag;
	final String vr;
	final String text;
	final byte[] bytes;
	final List<Dataset> items;
	private final DcmObject owner;

	DcmElement(int tag, String vr, String text, byte[] bytes, DcmObject owner)
	{
		this.tag = tag;
		this.vr = vr;
		this.text = text;
		this.bytes = bytes;
		this.owner = owner;
		this.items = "SQ".equals(vr) ? new ArrayList<>() : null;
	}

	static String vrOf(int tag)
	{
		return (tag & 0xFFFF) == 0 ? "UL" : VRS.getOrDefault(tag, "UN");
	}

	/**
	 * An element read from a stream: text VRs are decoded with the given character set and lose
	 * their trailing padding.
	 */
	static DcmElement read(int tag, String vr, byte[] value, Charset cs)
	{
		if (!TEXT_VRS.contains(vr))
			return new DcmElement(tag, vr, null, value, null);
		int end = value.length;
		while (end > 0 && (value[end - 1] == ' ' || value[end - 1] == 0))
			end--;
		return new DcmElement(tag, vr, new String(value, 0, end, cs), null, null);
	}

	/**
	 * @return the number of items of a sequence, else the number of values
	 */
	public int vm(SpecificCharacterSet cs)
	{
		if (items != null)
			return items.size();
		if (text != null)
			return text.isEmpty() ? 0 : vr.equals("LT") || vr.equals("ST") || vr.equals("UT") ? 1 : text.split("\\\\", -1).length;
		int size = size();
		return size == 0 ? Math.min(bytes.length, 1) : bytes.length / size;
	}

	public boolean isEmpty()
	{
		return vm(null) == 0;
	}

	/**
	 * @return the item at the index, or null if this is no sequence or the index is out of range
	 */
	public Dataset getItem(int index)
	{
		return items != null && index >= 0 && index < items.size() ? items.get(index) : null;
	}

	public Dataset addNewItem()
	{
		Dataset item = new Dataset();
		item.parent = owner;
		items.add(item);
		return item;
	}

	/**
	 * The first value, without leading and trailing spaces (text VRs LT, ST and UT keep leading
	 * ones); null if there is none.
	 */
	String getString()
	{
		String value = null;
		if (text != null)
			value = vr.equals("LT") || vr.equals("ST") || vr.equals("UT") ? text : text.split("\\\\")[0].trim();
		else if (bytes != null && bytes.length >= size() && size() > 0)
		{
			ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
			value = vr.equals("US") ? String.valueOf(buffer.getShort() & 0xFFFF)
					: vr.equals("UL") ? String.valueOf(buffer.getInt() & 0xFFFFFFFFL) : null;
		}
		return value == null || value.isEmpty() ? null : value;
	}

	/**
	 * The value as written to a stream, padded to an even length.
	 */
	byte[] encode(Charset cs)
	{
		byte[] value = text != null ? text.getBytes(cs) : bytes;
		if (value.length % 2 == 0)
			return value;
		byte[] padded = Arrays.copyOf(value, value.length + 1);
		padded[value.length] = (byte) (text == null || vr.equals("UI") ? 0 : ' ');
		return padded;
	}

	@Override
	public String toString()
	{
		return String.format("(%04X,%04X) %s %s", tag >>> 16, tag & 0xFFFF, vr, items != null ? items : getString());
	}

	private int size()
	{
		switch (vr)
		{
			case "US": case "SS": return 2;
			case "UL": case "SL": case "FL": case "AT": return 4;
			case "FD": return 8;
			default: return 0;
		}
	}
}
