/*
 * Handles a link area in a PDFView: a non-empty string from the link is opened as a URI by an
 * outside activity, otherwise a page number, if present, is passed to the view.
 */
package pdf.link;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.github.barteksc.pdfviewer.PDFView;

import pdf.page.PdfLinkArea;

public class PdfLinkHandler implements LinkListener {

    public PDFView pdfView;

    public PdfLinkHandler(PDFView pdfView) {
        this.pdfView = pdfView;
    }

    @Override
    public void handleLink(PdfLinkArea link) {
        String uri = link.getLink().c();
        Integer page = link.getLink().b();

        // The string wins when both are set; when neither is set, nothing happens.
        if (uri != null && !uri.isEmpty()) {
            openUri(uri);
        } else if (page != null) {
            goToPage(page);
        }
    }

    public final void goToPage(int pageNumber) {
        pdfView.F(pageNumber);
    }

    public final void openUri(String uri) {
        Uri webPage = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
        Context context = pdfView.getContext();
        // startActivity runs only when some activity resolves the intent, so a URI with no handler
        // is ignored instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            // 没有可处理该 URI 的 Activity
        }
    }
}
