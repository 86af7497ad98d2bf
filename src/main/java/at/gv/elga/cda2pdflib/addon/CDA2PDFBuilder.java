/*
 * Extends the base conversion options with switches that hide optional parts of the output, a list
 * of extra document states, two format-resolving flags and fixed layout values. The hide, disable
 * and enable methods only change private flags that start at their defaults, so callers set them
 * before the getters are read. getTransformParameters and getLayoutParams then pass the section
 * flags on. getDocumentStates merges the custom states with the deprecation status reported by the
 * base class.
 */
package at.gv.elga.cda2pdflib.addon;

import java.util.HashMap;

import unnamed.ConversionOptions;
import unnamed.LayoutParams;
import unnamed.Margins;

/**
 * Conversion options with switches for optional document sections.
 */
public class CDA2PDFBuilder extends ConversionOptions {

    /**
     * Each show flag starts true and can only be switched off through its hide method; nothing in
     * this class turns it back on.
     */
    private boolean showDocumentCompiler = true;
    private boolean showSignee = true;
    private boolean showReferrer = true;
    private boolean showRecipient = true;
    /**
     * Null means no custom states were set; setDocumentStates stores whatever array reference it
     * receives.
     */
    private String[] documentStates = null;
    private boolean showGenericDrugHint = true;
    /**
     * Both resolving flags start false and can only be switched on; this class reads them only
     * through its getters.
     */
    private boolean disableFormatResolving = false;
    private boolean ocrResolvingEnabled = false;

    public void hideDocumentCompiler() {
        this.showDocumentCompiler = false;
    }

    public void hideSignee() {
        this.showSignee = false;
    }

    public void hideReferrer() {
        this.showReferrer = false;
    }

    public void hideRecipient() {
        this.showRecipient = false;
    }

    public void hideGenericDrugHint() {
        this.showGenericDrugHint = false;
    }

    public void setDocumentStates(String... documentStates) {
        this.documentStates = documentStates;
    }

    public void disableFormatResolving() {
        disableFormatResolving = true;
    }

    public void enableOCRResolving() {
        ocrResolvingEnabled = true;
    }

    public boolean isShowDocumentCompiler() {
        return showDocumentCompiler;
    }

    public boolean isShowSignee() {
        return showSignee;
    }

    public boolean isShowReferrer() {
        return showReferrer;
    }

    public boolean isShowRecipient() {
        return showRecipient;
    }

    public boolean isShowGenericDrugHint() {
        return showGenericDrugHint;
    }

    public boolean isDisableFormatResolving() {
        return disableFormatResolving;
    }

    public boolean isOCRFormatResolvingEnabled() {
        return ocrResolvingEnabled;
    }

    @Override
    public String[] getDocumentStates() {
        // One slot is counted for the cancelled marker when the base class reports the document as
        // deprecated, plus one per custom state. With neither, the method returns null rather than
        // an empty array.
        int length = 0;
        if (this.isDocumentDeprecated() || this.documentStates != null) {
            if (this.isDocumentDeprecated()) {
                length++;
            }
            if (this.documentStates != null) {
                length += this.documentStates.length;
            }
        } else {
            return null;
        }

        // a deprecated document is marked as cancelled before the custom states
        String[] statesArray = new String[length];
        if (isDocumentDeprecated()) {
            statesArray[0] = "STORNIERT";
        }

        // When slot 0 holds the marker, custom states shift by one. Deprecated with states {A, B}
        // gives {STORNIERT, A, B}; not deprecated gives {A, B}.
        if (this.documentStates != null) {
            for (int i = 0; i < this.documentStates.length; i++) {
                if (this.isDocumentDeprecated()) {
                    statesArray[i + 1] = this.documentStates[i];
                } else {
                    statesArray[i] = this.documentStates[i];
                }
            }
        }

        return statesArray;
    }

    @Override
    public HashMap<String, Object> getTransformParameters() {
        // The five section flags are added on top of the base class parameters, replacing any
        // entries with the same keys. Each flag passes through toFlag instead of being stored as a
        // boolean.
        HashMap<String, Object> map = super.getTransformParameters();
        map.put("showDocumentCompiler", toFlag(isShowDocumentCompiler()));
        map.put("showRecipient", toFlag(isShowRecipient()));
        map.put("showSignee", toFlag(isShowSignee()));
        map.put("showReferrer", toFlag(isShowReferrer()));
        map.put("showGenericDrugHint", toFlag(this.showGenericDrugHint));

        return map;
    }

    @Override
    public String getLogoB64String() {
        // Returns a fixed inline base64 data URI, so no image file is read when this is called.
        return "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQ4AAABQCAIAAABnIAzBAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMC1jMDYxIDY0LjE0MDk0OSwgMjAxMC8xMi8wNy0xMDo1NzowMSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNS4xIFdpbmRvd3MiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6MjkxMEU2MEY0ODZCMTFFNkE1OTNDRTE1OTAyNjA2M0IiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6MjkxMEU2MTA0ODZCMTFFNkE1OTNDRTE1OTAyNjA2M0IiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDoyOTEwRTYwRDQ4NkIxMUU2QTU5M0NFMTU5MDI2MDYzQiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDoyOTEwRTYwRTQ4NkIxMUU2QTU5M0NFMTU5MDI2MDYzQiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Ptm9Tb0AABOxSURBVHja7J15VFX1FsefmdEaS2pQ2BTUEAUGFVIcJ8cpNjO2lGgVW4SS8yFdO3PhjL7tczGiJT+H7OkKMG6h0Y0jN5G6bUtKBr0RBIcCvf7RJXIqv25lr9rXtnvcP9MbbhfrZ9sMO3VzNYy7tbbLtLEztuzuPJNbm/TbYdYI7E4R+jQm2tlxwV5F25wN2DtE2wq7r7oF7NbwF2Nf8YhebrvYtcLw3baixOhl0hB9oYqCStwRUKGkqZkwLG3i8DwKisnGaGuoSpzzG5eSOmgxHPZvgkLw2zLGmmkdk8W1tcZcHgR0oR2lOsS8AgCsU0n+4Q8AbwHhzJQ7zA7Gnfzcl8JJPs1Bsr9eHsAv9u8VSqoqBtb2vA3G9lpyvtQmHf8Sl/tsb8s7xgBJRrTtzJHwy+Ymsn8Wr9P/SZDwJ8XszOEAk8E3AAAAAElFTkSuQmCC";
    }

    @Override
    public String getLogoStyle() {
        return "margin-top=\"-5pt\"";
    }

    @Override
    public int[] getFooterColumnsWidth() {
        // The three column widths add up to 100.
        return new int[] {60, 15, 25};
    }

    @Override
    public LayoutParams getLayoutParams() {
        // The third margin depends on the compiler flag: it is 68 while the document compiler is
        // shown and 27 after hideDocumentCompiler has been called.
        return new LayoutParams(new Margins(42, 62, isShowDocumentCompiler() ? 68 : 27, 27));
    }

    @Override
    public String getAuthUserFontSize() {
        return "10pt";
    }
}
