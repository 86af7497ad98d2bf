package at.gv.elga.cda2pdflib;

import at.gv.elga.cda2pdflib.addon.CDA2PDFBuilder;
import at.gv.elga.cda2pdflib.addon.CDA2PDFException;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.imageio.ImageIO;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.apache.commons.io.IOUtils;
import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.FopFactoryBuilder;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.Overlay;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import unnamed.ClasspathUriResolver;
import unnamed.ErrorCollector;
import unnamed.Attachment;
import unnamed.CdaPdfParser;
import unnamed.DefaultConverter;
import unnamed.HeaderFooterGenerator;
import unnamed.PdfMetadataWriter;

/*****************************************************
 * This class transforms CDA documents to PDF/A documents
 * by passing the document through an XSL-FO stylesheet.<br>
 * <br>
 * The conversion fails on the first error.
 * The conversion is realized with the following steps:<br>
 *  1.) Transform the XML document to XSL-FO and render it with FOP to a PDF document<br>
 *  2.) Append the attachments and overlay header/footer on all pages<br>
 *  3.) Add metadata to the generated file<br>
 *****************************************************
 */
public class CDA2PDFConverter {

	private final static Logger logger = LogManager.getLogger(CDA2PDFConverter.class);
	private final static DefaultConverter sharedHelper = new DefaultConverter();

	private TransformerFactory transformerFactory = TransformerFactory.newInstance();
	private Transformer transformer;
	private FopFactory fopFactory;
	private FOUserAgent foUserAgent;
	private CdaPdfParser cdaDocument;

	private CDA2PDFBuilder builder;

	public CDA2PDFConverter(CDA2PDFBuilder builder) {
		this.builder = builder;
	}

	/**
	 * Logs the exceptions to warn, if something goes wrong,
	 * and returns null in that case.
	 * 
	 * @param inStream, The CDA document
	 * @return pdf file
	 */
	public ByteArrayOutputStream xmlToPdfPerXsl(InputStream inStream) {
		// Returns null when the conversion fails with CDA2PDFException; runtime exceptions still
		// propagate.
		ByteArrayOutputStream outStream = null;
		try {
			outStream = convertStream(inStream);
		} catch (CDA2PDFException exception) {
			logger.log(Level.WARN, exception.getMessage(), exception.getCause());
		}
		return outStream;
	}

	/**
	 * Transforms the CDA to a PDF/A-3a document.<br>
	 * @param inStream, The CDA document
	 * @return the generated PDF
	 */
	private ByteArrayOutputStream convertStream(InputStream inStream) throws CDA2PDFException {
		// register the ImageIO plugins found on the classpath
		try {
			// Registers ImageIO readers found on the classpath before FOP decodes any images in
			// the document.
			ImageIO.scanForPlugins();
			// init the fop factory
			DefaultConfigurationBuilder configurationBuilder = new DefaultConfigurationBuilder();
			Configuration configuration =
					configurationBuilder.build(getClass().getResourceAsStream("/cda2pdf/userconf.xml"));
			// Relative URIs resolve against the working directory. Every resource still goes
			// through CDA2PDFResourceResolver, which only serves the bundled LiberationSans fonts.
			fopFactory = new FopFactoryBuilder(new File(".").toURI(), new CDA2PDFResourceResolver())
					.setConfiguration(configuration)
					.build();

			foUserAgent = fopFactory.newFOUserAgent();
			// PDF/A level A requires a tagged PDF, which FOP produces only with accessibility
			// enabled.
			foUserAgent.setAccessibility(true);
			foUserAgent.getRendererOptions().put("pdf-a-mode", "PDF/A-3a");
			foUserAgent.setCreator("Example Vendor");
			foUserAgent.setCreationDate(builder.getCreatedDate());
			foUserAgent.setAuthor("Example Vendor");
		} catch (SAXException exception) {
			throw new CDA2PDFException(1002,
					"CDA2PDFConverter: Unable to parse config file", exception);
		} catch (IOException exception) {
			throw new CDA2PDFException(1003,
					"CDA2PDFConverter: Unable to read config file", exception);
		} catch (ConfigurationException exception) {
			throw new CDA2PDFException(1023,
					"CDA2PDFConverter: Component cannot be configured", exception);
		}
		logger.log(Level.INFO,"Starting to transform CDA to PDF");

		// input stream to byte[]
		byte[] cdaData = null;
		try {
			// The whole CDA is read into memory once; the same bytes feed the parser, FOP and the
			// metadata writer.
			cdaData = IOUtils.toByteArray(inStream);
		} catch (IOException exception) {
			throw new CDA2PDFException(1000,
					"CDA2PDFConverter: Unable to load input stream", exception);
		}
		cdaDocument = new CdaPdfParser(builder);
		// Parsing runs before rendering because the attachments and the file name used below come
		// from cdaDocument.
		cdaDocument.parse2(cdaData);
		ByteArrayOutputStream pdfOutStream = renderPdf(cdaData, cdaDocument);

		// adding metadata to produced pdf
		PdfMetadataWriter writer = new PdfMetadataWriter();
		pdfOutStream = writer.addMetadata(pdfOutStream, builder, cdaDocument, cdaData);

		logger.log(Level.INFO,"Transform of CDA(" + cdaDocument.getPdfFileName() + ") to PDF was successfully completed");
		///cleanup
		try {
			// Reached only after every step succeeded; when an earlier step throws, the stream is
			// left open.
			inStream.close();
		} catch (IOException exception) {
			throw new CDA2PDFException(1001,
					"CDA2PDFConverter: Unable to close input stream", exception);
		}
		return pdfOutStream;
	}

	/**
	 * Renders the main document, appends the attachments and
	 * lays the header/footer over all pages.
	 * @param cdaData the CDA document
	 * @param cdaDocument the parsed CDA document
	 * @return the complete PDF
	 */
	private ByteArrayOutputStream renderPdf(byte[] cdaData, CdaPdfParser cdaDocument) throws CDA2PDFException {
		HeaderFooterGenerator headerFooterGenerator = new HeaderFooterGenerator();
		// First, generate main document (e.g. without Header/Footer)
		ByteArrayOutputStream pdfBaOut1 = renderFo(cdaData, headerFooterGenerator);

		// Attachments
		byte[] pdfBytes = pdfBaOut1.toByteArray();
		List<Attachment> attachments = cdaDocument.attachments;

		int mainTotalPages;
		int docTotalPages;

		try {
			// The rendered main document is loaded only to count its pages.
			PDDocument tempDoc = PDDocument.load(new ByteArrayInputStream(pdfBytes));
			mainTotalPages = tempDoc.getNumberOfPages();
			tempDoc.close();
			// Header/footer numbering needs both counts. For example, a 3-page main document with
			// attachments of 2 and 1 pages gives mainTotalPages 3 and docTotalPages 6.
			docTotalPages = mainTotalPages + Attachment.totalPages(attachments);

			// concat main and attachments to one pdf
			byte[] glueBytes = concatAttachments(pdfBytes, attachments);

			//SECOND STEP
			//generate header/footer of all pages

			byte[] overlayPdf = headerFooterGenerator.generateDocument(this, mainTotalPages, docTotalPages, attachments, cdaDocument, builder);
			PdfReader glueReader = new PdfReader(glueBytes);
			PdfReader overlayPdfReader = new PdfReader(overlayPdf);
			PdfStamper pdfOverlayStamper;

			int nHeaderFooterPages = overlayPdfReader.getNumberOfPages();
			// Copies each page's /Rotate from the concatenated document onto the matching
			// header/footer page, so the overlay is turned the same way as the page it covers. A
			// page without /Rotate gives null here.
			for (int nPage = 1; nPage <= nHeaderFooterPages; ++nPage) {
				PdfDictionary pageDict = overlayPdfReader.getPageN(nPage);
				PdfDictionary mainPageDict = glueReader.getPageN(nPage);
				PdfNumber rotation = mainPageDict.getAsNumber(PdfName.ROTATE);
				pageDict.put(PdfName.ROTATE, rotation);
			}
			ByteArrayOutputStream orientationAdded = new ByteArrayOutputStream();
			try {
				// The stamper adds nothing of its own; closing it writes the reader, with the
				// rotations set above, into orientationAdded.
				pdfOverlayStamper = new PdfStamper(overlayPdfReader, orientationAdded);
				pdfOverlayStamper.close();
				overlayPdfReader.close();
			} catch (DocumentException de) {
				throw new CDA2PDFException(20001, "Unable to save page orientation");
			}

			// overlayPdf loads its first argument, the header/footer pages, as the input document
			// and the concatenated PDF as the overlay for all pages.
			byte[] overlayPdfAdjustedOrientation = orientationAdded.toByteArray();

			// THIRD STEP: write header/footer overlay onto the concatenated pdf
			return overlayPdf(overlayPdfAdjustedOrientation, glueBytes);
		} catch (IOException exception) {
			throw new CDA2PDFException(1004,
					"CDA2PDFConverter: Unable to access pdf stream", exception);
		}

	}

	/**
	 * Reads the CDA, transforms it with the XSL-FO stylesheet
	 * and renders the result with FOP to PDF
	 * @param cdaData, The CDA document
	 * @param headerFooterGenerator 
	 * @return the rendered PDF
	 * @throws CDA2PDFException
	 */
	private ByteArrayOutputStream renderFo(byte[] cdaData, HeaderFooterGenerator headerFooterGenerator) throws CDA2PDFException {
		BufferedOutputStream outBuffer = null;
		ByteArrayOutputStream outStream = null;
		ErrorCollector errorCollector = new ErrorCollector();
		try {

			outStream = new ByteArrayOutputStream();
			outBuffer = new BufferedOutputStream(outStream);

			ClasspathUriResolver classpathUriResolver = new ClasspathUriResolver();
			// The resolver is set on the factory for includes and imports while the stylesheet
			// compiles, and on the transformer for document() lookups while it runs.
			transformerFactory.setURIResolver(classpathUriResolver);

			javax.xml.transform.Templates templates = transformerFactory.newTemplates(new StreamSource(getClass().getResourceAsStream("/cda2pdf/trans/FO_Stylesheet_v0.1.xsl")));
			transformer = templates.newTransformer();
			transformer.setURIResolver(classpathUriResolver);
			transformer.setErrorListener(errorCollector);

			Fop fop = fopFactory.newFop("application/pdf", foUserAgent, outBuffer);
			SAXResult saxR = new SAXResult(fop.getDefaultHandler());

			// Builder parameters are applied before documentState, so a builder parameter of that
			// name is overwritten.
			for (String xslParam : builder.getTransformParameters().keySet())
				transformer.setParameter(xslParam, builder.getTransformParameters().get(xslParam));

			// pass the state of the document to the stylesheet
			transformer.setParameter("documentState", HeaderFooterGenerator.joinDocumentStates(builder));

			// ---- transform to PDF ----
			transformer.transform(new SAXSource(createXmlReader(), new InputSource(new ByteArrayInputStream(cdaData))), saxR);
			// ---- end transformation ----

			if (!errorCollector.errors.isEmpty()) {
				// ErrorCollector holds only CDA2PDFException instances; only the first collected error
				// is reported.
				throw errorCollector.errors.get(0);
			}

		} catch (TransformerConfigurationException exception) {
			// TransformerConfigurationException extends TransformerException, so this catch must
			// stay before the TransformerException one or code 1005 is never reported.
			throw new CDA2PDFException(1005,
					"CDA2PDFConverter: Unable to load transformer factory", exception);
		} catch (FOPException exception) {
			throw new CDA2PDFException(1006,
					"CDA2PDFConverter: Unable to load fop factory", exception);
		} catch (TransformerException exception) {
			throw new CDA2PDFException(1007,
					"CDA2PDFConverter: Unable to transform stream", exception);
		} finally {
			// ByteArrayOutputStream.close has no effect, so closing outStream before outBuffer
			// still lets the bytes flushed by outBuffer.close below land in outStream before it is
			// returned.
			try {
				if (outStream != null) {
					outStream.flush();
					outStream.close();
				}
			} catch (IOException exception) {
				throw new CDA2PDFException( 1008,
						"CDA2PDFConverter: Unable to close output stream", exception );
			}
			try {
				if (outBuffer != null)
					outBuffer.close();
			} catch (IOException exception) {
				throw new CDA2PDFException( 1009,
						"CDA2PDFConverter: Unable to close output buffer", exception );
			}
		}
		return outStream;
	}

	/**
	 * Renders an XSL-FO document given as string to PDF.
	 * Errors of the rendering are not thrown; the bytes written so far are returned.
	 * @param xsl the XSL-FO document
	 * @return the PDF bytes
	 * @throws CDA2PDFException if the output stream cannot be closed
	 */
	public final byte[] transformString(String xsl) throws CDA2PDFException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {
			// fopFactory and foUserAgent are set only in convertStream, so this works only after a
			// conversion has started on this instance. Without a stylesheet the transformer copies
			// the FO source unchanged into FOP.
			Fop fop = fopFactory.newFop("application/pdf", foUserAgent, outStream);
			transformer = transformerFactory.newTransformer();

			// define source
			SAXSource source = new SAXSource(createXmlReader(), new InputSource(new StringReader(xsl)));
			SAXResult result = new SAXResult(fop.getDefaultHandler());

			// transform stream
			transformer.transform(source, result);
			transformer.reset();

		} catch (FOPException exception) {
			throw new CDA2PDFException(1010,
					"CDA2PDFConverter: Unable to load fop factory", exception);
		} catch (TransformerConfigurationException exception) {
			throw new CDA2PDFException(1011,
					"CDA2PDFConverter: Unable to load transformer factory", exception);
		} catch (TransformerException exception) {
			throw new CDA2PDFException( 1012,
					"CDA2PDFConverter: Unable to load transform stream", exception);
		} finally {
			try {
				outStream.flush();
				outStream.close();
			} catch (IOException exception) {
				throw new CDA2PDFException( 1013,
						"CDA2PDFConverter: Unable to close transformed stream", exception );
			}
			// returning here drops any exception raised above
			return outStream.toByteArray();
		}
	}

	/**
	 * Creates a namespace aware XML reader that accepts a DOCTYPE
	 * but does not load external entities or external DTDs.
	 * @return the XML reader
	 * @throws TransformerConfigurationException if the reader cannot be configured
	 */
	private static XMLReader createXmlReader() throws TransformerConfigurationException {
		try {
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This feature name belongs to Xerces. A parser that rejects any of these features
			// makes the method fail rather than parse with entity loading left on.
			parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parserFactory.setXIncludeAware(false);
			return parserFactory.newSAXParser().getXMLReader();
		} catch (ParserConfigurationException | SAXException exception) {
			throw new TransformerConfigurationException(exception);
		}
	}

	/**
	 * Takes an already generated PDF/A-File and appends all attachments
	 * of one CDA-Document to it
	 * @param pdfBytes the main PDF
	 * @param attachments the attachments of the CDA document
	 * @return the concatenated PDF
	 * @throws CDA2PDFException
	 */
	private static byte[] concatAttachments(byte[] pdfBytes, List<Attachment> attachments) throws CDA2PDFException {
		logger.log(Level.INFO,"Concat attachments to the main-PDF-file");

		ByteArrayOutputStream pdfMerged = new ByteArrayOutputStream();
		InputStream pdfStream = new ByteArrayInputStream(pdfBytes);
		ByteArrayInputStream[] attachmentStreams = null;

		try {
			PDFMergerUtility loader = new PDFMergerUtility();
			if (pdfBytes != null)
			{
				loader.addSource(pdfStream);
			}
			// attachments must not be null; an empty list leaves only the main document in the
			// merge.
			attachmentStreams = new ByteArrayInputStream[attachments.size()];

			// Sources are merged in the order added: main document first, then attachments in list
			// order. This keeps the merged pages in line with the page counts used for numbering.
			for (int i = 0; i < attachments.size(); i++) {
				Attachment attachment = attachments.get(i);
				attachmentStreams[i] = new ByteArrayInputStream(attachment.data);
				loader.addSource(attachmentStreams[i]);
			}

			loader.setDestinationStream(pdfMerged);
			// The whole merge is held in heap memory, with no temporary files.
			loader.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());

			for (int i = 0; i < attachments.size(); i++)
				attachmentStreams[i].close();
		} catch (IOException exception) {
			throw new CDA2PDFException( 1015,
					"CDA2PDFConverter: Unable to write document", exception);
		} finally {
			try {
				pdfStream.close();
			} catch (IOException exception) {
				throw new CDA2PDFException( 1016,
						"CDA2PDFConverter: Unable to close main pdf strean", exception);
			}
			try {
				pdfMerged.flush();
				pdfMerged.close();
			} catch (IOException exception) {
				throw new CDA2PDFException( 1017,
						"CDA2PDFConverter: Unable to close concatenated pdf strean", exception);
			}
		}
		return pdfMerged.toByteArray();
	}

	private static ByteArrayOutputStream overlayPdf(byte[] sourcePdfBytes, byte[] pdfBytes) throws CDA2PDFException {
		ByteArrayInputStream pdfStream = new ByteArrayInputStream(pdfBytes);
		ByteArrayInputStream sourcePdfStream = new ByteArrayInputStream(sourcePdfBytes);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		PDDocument pdf = null;
		PDDocument sourcePdf = null;
		try {
			sourcePdf = PDDocument.load(sourcePdfStream);
			pdf = PDDocument.load(pdfStream);
			Overlay overlay = new Overlay();
			overlay.setInputPDF(sourcePdf);
			overlay.setAllPagesOverlayPDF(pdf);
			PDDocument newDocument = overlay.overlay(new HashMap<>());
			newDocument.save(outStream);
			pdf.close();
			newDocument.close();
		} catch (IOException exception) {
				throw new CDA2PDFException( 1018,
						"CDA2PDFConverter: Unable to write file", exception);
		} finally {
			// closed again here for the error path; closing a closed document does nothing
			IOUtils.closeQuietly(pdf, sourcePdf);
			try {
				pdfStream.close();
			} catch (IOException exception) {
				throw new CDA2PDFException( 1020,
						"CDA2PDFConverter: Unable to close pdf stream", exception);
			}
			try {
				sourcePdfStream.close();
			} catch (IOException exception) {
				throw new CDA2PDFException( 1021,
						"CDA2PDFConverter: Unable to close overlay stream", exception);
			}
			try {
				outStream.flush();
				outStream.close();
			} catch (IOException exception) {
				throw new CDA2PDFException( 1022,
						"CDA2PDFConverter: Unable to close output stream", exception);
			}
		}
		return outStream;
	}


	/////////////////////////////////////////
	public String getCDAFilename()
	{
		// cdaDocument is set only by convertStream, so this throws NullPointerException before the
		// first conversion.
		return cdaDocument.getPdfFileName();
	}

	public static String getVersionCode() {
		try {
			// Every manifest on the classpath is read; when several carry the same attribute, the
			// one read last wins.
			Enumeration<URL> resources = CDA2PDFConverter.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
			// Stays "unknown" when no manifest has CDA2PDFSuiteVersion; the empty string is
			// returned only when reading fails.
			String version = "unknown";
			String subversion = null;
			String madeWithLove = null;
			while (resources.hasMoreElements()) {
				Manifest manifest;
				try (InputStream manifestStream = resources.nextElement().openStream()) {
					manifest = new Manifest(manifestStream);
				}
				Attributes matt = manifest.getMainAttributes();
				if (matt.containsKey(new Attributes.Name("CDA2PDFSuiteVersion"))) {
					version = matt.getValue("CDA2PDFSuiteVersion");
				}
				if (matt.containsKey(new Attributes.Name("CDA2PDFSuiteMinorVersion"))) {
					subversion = matt.getValue("CDA2PDFSuiteMinorVersion");
				}
				if (matt.containsKey(new Attributes.Name("MadeWithLoveFor"))) {
					madeWithLove = matt.getValue("MadeWithLoveFor");
				}
			}

			// The combined form is used only when MadeWithLoveFor equals NOE ignoring case and a
			// minor version exists. For example, minor "2.1" and version "1.0" give "2.1
			// (Entspricht ELGA Referenzsstylesheet 1.0)".
			if (madeWithLove != null && madeWithLove.toUpperCase(Locale.getDefault()).equals("NOE") && subversion != null) {
				return subversion + " (Entspricht ELGA Referenzsstylesheet " + version + ")";
			} else {
				return version;
			}
		} catch (Exception e) {
			logger.error("unable to read manifest file", e);
		}
		return "";
	}

	/**
	 * Same as xmlToPdfPerXsl, but the CDA2PDFException is logged and rethrown instead of turned
	 * into null.
	 */
	public ByteArrayOutputStream xmlToPdfPerXslWithException(InputStream inStream) throws CDA2PDFException
	{
		ByteArrayOutputStream outByteArray = null ;

		try {
			outByteArray = convertStream( inStream );
		} catch (CDA2PDFException exception) {
			logger.log( Level.WARN, exception.getMessage(), exception.getCause() );
			throw exception;
		}
		return outByteArray;
	}
}
