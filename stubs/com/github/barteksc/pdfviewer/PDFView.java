// Stand-in for the PDF renderer's view: it renders nothing and only keeps the page that F(page)
// jumps to.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.view.View;

public class PDFView extends View {
    private int currentPage;

    public PDFView(Context context) {
        super(context);
    }

    /** Jumps to a page. */
    public void F(int page) {
        currentPage = page;
    }

    public int getCurrentPage() {
        return currentPage;
    }
}
