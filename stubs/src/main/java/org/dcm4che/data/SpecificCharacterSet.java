// Stand-in for dcm4che 1.x's org.dcm4che.data.SpecificCharacterSet: the text encoding of a data set.
package org.dcm4che.data;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class SpecificCharacterSet
{
	private static final Map<String, String> CHARSETS = Map.of("ISO_IR 100", "ISO-8859-1", "ISO_IR 101", "ISO-8859-2",
			"ISO_IR 109", "ISO-8859-3", "ISO_IR 110", "ISO-8859-4", "ISO_IR 144", "ISO-8859-5", "ISO_IR 127", "ISO-8859-6",
			"ISO_IR 126", "ISO-8859-7", "ISO_IR 138", "ISO-8859-8", "ISO_IR 148", "ISO-8859-9", "ISO_IR 192", "UTF-8");

	final Charset charset;

	private SpecificCharacterSet(Charset charset)
	{
		this.charset = charset;
	}

	/**
	 * @param term the value of (0008,0005); unknown terms give ISO-8859-1
	 */
	public static SpecificCharacterSet valueOf(String term)
	{
		String name = CHARSETS.get(term);
		return new SpecificCharacterSet(name == null ? StandardCharsets.ISO_8859_1 : Charset.forName(name));
	}
}
