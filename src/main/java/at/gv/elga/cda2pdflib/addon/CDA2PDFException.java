package at.gv.elga.cda2pdflib.addon;

/**
 * Failure of a CDA to PDF conversion; the message starts with the number of the failed step.
 */
public class CDA2PDFException extends RuntimeException {
    public CDA2PDFException(int errorCode, String message) {
        super(errorCode + ": " + message);
    }

    public CDA2PDFException(int errorCode, String message, Throwable cause) {
        super(errorCode + ": " + message, cause);
    }
}
