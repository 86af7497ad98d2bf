/*
 * Command-line tool that converts one CDA XML file to PDF through an XSL-based converter, and
 * writes the PDF only when the conversion returns a buffer.
 */
package at.gv.elga.cdaconverter.offline;

import at.gv.elga.cda2pdflib.CDA2PDFConverter;
import at.gv.elga.cda2pdflib.addon.CDA2PDFBuilder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CDA2PDFOffline
{
	public static void main(String[] args) throws Exception
	{
		// input CDA, output folder and output file name are all required
		if (args == null || args.length < 3)
		{
			System.err.println("Usage: Arguments: \n[1] Input-CDA\n[2] Output-Folder\n[3] Output-Filename");
			return;
		}
		else
		{
			String inputCDA = args[0];
			// Folder and file name are joined without a separator, so "out/" plus "a.pdf" gives
			// "out/a.pdf", but "out" gives "outa.pdf".
			String outputFile = args[1] + args[2];
			
			CDA2PDFBuilder cda2PDFBuilder = new CDA2PDFBuilder();
			cda2PDFBuilder.setAuthUser("Max Mustermann");
			
			System.out.println("Version: " + CDA2PDFConverter.getVersionCode());
			CDA2PDFConverter converter = new CDA2PDFConverter(cda2PDFBuilder);
			
			ByteArrayOutputStream convertedPDF;
			try (FileInputStream inputStream = new FileInputStream(inputCDA))
			{
				// The input stream closes as soon as conversion returns, and the whole PDF is then
				// held in memory.
				convertedPDF = converter.xmlToPdfPerXsl(inputStream);
			}
			
			// A null result counts as a failed conversion, so no output file is created.
			if (convertedPDF != null)
			{
				try (OutputStream outputStream = new FileOutputStream(outputFile))
				{
					convertedPDF.writeTo(outputStream);
					outputStream.flush();
				}
				System.out.println("successfully created pdf file: " + outputFile);
			}
			else
			{
				System.err.println("error transforming cda to pdf: " + outputFile);
			}
		}
	}
}
