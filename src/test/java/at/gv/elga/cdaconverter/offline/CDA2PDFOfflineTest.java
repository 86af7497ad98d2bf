/*
 * Runs the converter end to end on the sample lab report under test/testData/cda, either through
 * CDA2PDFOffline.main writing to a temporary folder or through CDA2PDFConverter in memory, and
 * checks the result with PDFBox text extraction: page count and rotation, visible text and page
 * numbers, the lines the hide switches remove, where attachment content lands, and that malformed
 * input writes no file.
 */
package at.gv.elga.cdaconverter.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import at.gv.elga.cda2pdflib.CDA2PDFConverter;
import at.gv.elga.cda2pdflib.addon.CDA2PDFBuilder;

public class CDA2PDFOfflineTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void convertsCdaWithAttachment() throws Exception
	{
		// The trailing separator lets the folder and file name be concatenated into the path where
		// the output is expected.
		String outputFolder = folder.getRoot().getPath() + File.separator;
		CDA2PDFOffline.main(new String[] {"test/testData/cda/lab-report.xml", outputFolder, "report.pdf"});

		try (PDDocument pdf = PDDocument.load(new File(outputFolder + "report.pdf")))
		{
			// Two pages: the rendered report and one attachment page.
			assertEquals(2, pdf.getNumberOfPages());
			// the landscape attachment, redrawn on A4 turned sideways
			assertEquals(90, pdf.getPage(1).getRotation());
			PDFTextStripper stripper = new PDFTextStripper();
			// Only page 1 is extracted, since the start page defaults to the first.
			stripper.setEndPage(1);
			String mainPage = stripper.getText(pdf);
			assertTrue(mainPage, mainPage.contains("Maria Musterfrau"));
			assertTrue(mainPage, mainPage.contains("Haemoglobin 13,5 g/dl"));
			assertTrue(mainPage, mainPage.contains("Seite 1 von 2"));
			stripper.setStartPage(2);
			stripper.setEndPage(2);
			// the footer of the landscape page runs vertically and comes out broken into pieces
			String attachmentPage = stripper.getText(pdf).replaceAll("\\s", "");
			assertTrue(attachmentPage, attachmentPage.contains("AnhangimQuerformat"));
			assertTrue(attachmentPage, attachmentPage.contains("AnhangOriginalbefund:Beilagen"));
			assertTrue(attachmentPage, attachmentPage.contains("Seite2von2"));
		}
	}

	@Test
	public void hideSwitchesDropSigneeRecipientReferrerAndDrugHint() throws Exception
	{
		CDA2PDFBuilder hiding = new CDA2PDFBuilder();
		hiding.hideSignee();
		hiding.hideRecipient();
		hiding.hideReferrer();
		hiding.hideGenericDrugHint();
		String shown = pdfText(new CDA2PDFBuilder());
		for (String line : new String[] {"Empfänger: Dr. Eva Empfaenger, Ordination Dr. Empfaenger",
				"Zuweiser: Zora Zuweiserin, Gruppenpraxis Nord",
				"Hinweis: Ein Generikum mit gleichem Wirkstoff kann abgegeben werden.",
				"Unterzeichnet von: Dr. Sepp Signierer, am: 15.01.2024 11:30"})
		{
			// Each line must appear followed by a line break, and every occurrence is then removed
			// so the remainder can be compared with the hidden output.
			assertTrue(shown, shown.contains(line + "\n"));
			shown = shown.replace(line + "\n", "");
		}
		// all else, pages, page numbers and the attachment included, stays the same
		assertEquals(shown, pdfText(hiding));
	}

	private static String pdfText(CDA2PDFBuilder builder) throws Exception
	{
		try (FileInputStream cda = new FileInputStream("test/testData/cda/lab-report.xml");
				PDDocument pdf = PDDocument.load(new CDA2PDFConverter(builder).xmlToPdfPerXsl(cda).toByteArray()))
		{
			PDFTextStripper stripper = new PDFTextStripper();
			// A fixed separator keeps the "\n" checks independent of the platform.
			stripper.setLineSeparator("\n");
			// the minute of the conversion, printed on every page, may differ between the two
			return stripper.getText(pdf).replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d", "");
		}
	}

	@Test
	public void attachmentsSitBetweenFooterAndHeader() throws Exception
	{
		// a portrait A4 attachment with a line at its very bottom, on the baseline 3 pt
		ByteArrayOutputStream attachment = new ByteArrayOutputStream();
		try (PDDocument pdf = new PDDocument())
		{
			PDPage page = new PDPage(PDRectangle.A4);
			pdf.addPage(page);
			try (PDPageContentStream content = new PDPageContentStream(pdf, page))
			{
				content.beginText();
				content.setFont(PDType1Font.HELVETICA, 14);
				content.newLineAtOffset(60, 3);
				content.showText("Unterster Rand");
				content.endText();
			}
			pdf.save(attachment);
		}
		// (?s) lets . span line breaks and the lazy .*? stops at the first </value>, so the
		// content of each B64 value element is replaced by the generated PDF in Base64.
		byte[] cda = new String(Files.readAllBytes(Paths.get("test/testData/cda/lab-report.xml")), StandardCharsets.UTF_8)
				.replaceAll("(?s)(representation=\"B64\">).*?(</value>)", "$1" + Base64.getEncoder().encodeToString(attachment.toByteArray()) + "$2")
				.getBytes(StandardCharsets.UTF_8);
		CDA2PDFBuilder hiding = new CDA2PDFBuilder();
		hiding.hideDocumentCompiler();
		for (CDA2PDFBuilder builder : new CDA2PDFBuilder[] {new CDA2PDFBuilder(), hiding})
		{
			// above the footer band, the bottom margin of 62 pt
			float y = textPosition(builder, new ByteArrayInputStream(cda), "Unterster").getY();
			// TextPosition.getY counts from the top of the page, so subtracting it from the A4
			// height gives the baseline's distance from the bottom edge.
			assertTrue(String.valueOf(y), PDRectangle.A4.getHeight() - y >= 62);
		}
		// the 842x595 pt landscape attachment, scaled by 500/595, is centred in the 738 pt between
		// footer (62 pt) and header (42 pt): its left edge at 77.2, its title (x 60) at 127.6
		assertEquals(127.6, textPosition(new CDA2PDFBuilder(), new FileInputStream("test/testData/cda/lab-report.xml"), "Anhang im").getX(), 0.1);
	}

	private static TextPosition textPosition(CDA2PDFBuilder builder, InputStream cda, String text) throws Exception
	{
		List<TextPosition> found = new ArrayList<TextPosition>();
		// Naming cda in the resource list closes the caller's stream too.
		try (cda; PDDocument pdf = PDDocument.load(new CDA2PDFConverter(builder).xmlToPdfPerXsl(cda).toByteArray()))
		{
			PDFTextStripper stripper = new PDFTextStripper()
			{
				@Override
				protected void writeString(String string, List<TextPosition> positions)
				{
					// Only the first string on page 2 or later that starts with the text is kept;
					// super is not called, so no text is gathered.
					if (found.isEmpty() && string.startsWith(text))
					{
						found.add(positions.get(0));
					}
				}
			};
			stripper.setStartPage(2);
			stripper.getText(pdf);
		}
		// get(0) throws when nothing matched, which fails the calling test.
		return found.get(0);
	}

	@Test
	public void writesNothingForMalformedCda() throws Exception
	{
		String outputFolder = folder.getRoot().getPath() + File.separator;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream originalErr = System.err;
		// System.err is captured to check the error message and restored in finally so later tests
		// print normally even if main throws.
		System.setErr(new PrintStream(err, true));
		try
		{
			CDA2PDFOffline.main(new String[] {"test/testData/cda/not-well-formed.xml", outputFolder, "bad.pdf"});
		}
		finally
		{
			System.setErr(originalErr);
		}
		assertTrue(err.toString(), err.toString().contains("error transforming cda to pdf: " + outputFolder + "bad.pdf"));
		assertFalse(new File(outputFolder + "bad.pdf").exists());
	}
}
