package pdf.page;

import android.graphics.RectF;

import com.shockwave.pdfium.PdfDocument;

/**
 * Pairs a pdfium link with four edge coordinates and a separate RectF bounds. The constructor
 * stores its arguments as given, and getLink is the only accessor.
 */
public class PdfLinkArea {
    public float left;
    public float top;
    public float right;
    public float bottom;
    public RectF bounds;
    public PdfDocument.Link link;

    public PdfLinkArea(float left,
                       float top,
                       float right,
                       float bottom,
                       RectF bounds,
                       PdfDocument.Link link) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.bounds = bounds;
        this.link = link;
    }

    public PdfDocument.Link getLink() {
        return link;
    }
}
