/*
 * Checks that the code definition reader gathers the code elements of every DicomCode list into
 * one array in document order, reading schema, version, value and meaning from each element's
 * attributes.
 */
package com.lanbelor.xds.dicom.kos.config;

import com.lanbelor.xds.dicom.kos.dataobject.DicomCodeDefinition;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Assert;
import org.junit.Test;

public class DicomCodeDefinitionReaderTest
{
	@Test
	public void readsEveryCodeOfEveryList() throws Exception
	{
		String xml = "<codes><DicomCode><code schema=\"DCM\" version=\"1.0\" value=\"113004\" meaning=\"For Teaching\"/>"
				+ "<code schema=\"DCM\" value=\"113000\" meaning=\"Of Interest\"/></DicomCode>"
				+ "<DicomCode><code schema=\"99X\" value=\"1\" meaning=\"Other\"/></DicomCode></codes>";
		DicomCodeDefinition[] codes = new DicomCodeDefinitionReader()
				.getCodeDefinitions(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		// Two codes come from the first list and one from the second, so a count of three shows
		// the reader goes on past the first list.
		Assert.assertEquals(3, codes.length);
		Assert.assertEquals("1.0", codes[0].getCodeVersion());
		// The second code has no version attribute, and the reader must then give null for its
		// version.
		Assert.assertNull(codes[1].getCodeVersion());
		Assert.assertEquals("Of Interest", codes[1].getCodeMeaning());
		Assert.assertEquals("99X", codes[2].getCodeSchema());
	}
}
