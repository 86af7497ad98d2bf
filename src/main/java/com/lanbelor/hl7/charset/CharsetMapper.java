package com.lanbelor.hl7.charset;

/**
 * The character sets (HL7 table 0211, as named in MSH-18) that the HL7 servers accept.
 */
public class CharsetMapper
{
	public static String[] gethl7charsets()
	{
		return new String[] {"ASCII", "8859/1", "8859/2", "8859/3", "8859/4", "8859/5", "8859/6", "8859/7", "8859/8", "8859/9", "8859/15", "UNICODE UTF-8"};
	}
}
