/*
 * With a single method, a lambda can serve as the listener.
 */
package pdf.link;

import pdf.page.PdfLinkArea;

/**
 * Receives the link under a tap on a PDF page.
 */
public interface LinkListener {
    void handleLink(PdfLinkArea link);
}
