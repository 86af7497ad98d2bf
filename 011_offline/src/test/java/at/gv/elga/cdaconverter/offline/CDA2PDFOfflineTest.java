package at.gv.elga.cdaconverter.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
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
		String outputFolder = folder.getRoot().getPath() + File.separator;
		CDA2PDFOffline.main(new String[] {"test/testData/cda/lab-report.xml", outputFolder, "report.pdf"});

		try (PDDocument pdf = PDDocument.load(new File(outputFolder + "report.pdf")))
		{
			assertEquals(2, pdf.getNumberOfPages());
			// the landscape attachment, redrawn on A4 turned sideways
			assertEquals(90, pdf.getPage(1).getRotation());
			PDFTextStripper stripper = new PDFTextStripper();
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
			stripper.setLineSeparator("\n");
			// the minute of the conversion, printed on every page, may differ between the two
			return stripper.getText(pdf).replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d", "");
		}
	}

	@Test
	public void writesNothingForMalformedCda() throws Exception
	{
		String outputFolder = folder.getRoot().getPath() + File.separator;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream originalErr = System.err;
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
