/*
 * Exercises PdfLinkHandler on link taps over a PDFView, and checks PdfPageBitmap equality. A tap
 * on a URI starts an ACTION_VIEW activity only when the package manager resolves one, and then
 * leaves the page alone. A tap with only a page target moves the view there, and a link with
 * neither target changes nothing. Pages compare equal by index and the four edges of their bounds,
 * whatever the bitmap, flag or last argument.
 */
package pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import com.github.barteksc.pdfviewer.PDFView;
import com.shockwave.pdfium.PdfDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pdf.link.LinkListener;
import pdf.link.PdfLinkHandler;
import pdf.page.PdfLinkArea;
import pdf.page.PdfPageBitmap;

/** Link taps on a PDF page, and page identity. */
@RunWith(RobolectricTestRunner.class)
public class PdfTest {
    private static final String URI = "https://example.org/doc";

    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh activity, view
     * and handler, with the page starting at 0.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PDFView view = new PDFView(activity);
    private final LinkListener listener = new PdfLinkHandler(view);

    private void tap(Integer page, String uri) {
        // Every tap uses the same area, so only the page and uri vary between tests.
        RectF bounds = new RectF(1, 2, 3, 4);
        listener.handleLink(new PdfLinkArea(1, 2, 3, 4, bounds, new PdfDocument.Link(page, uri)));
    }

    @Test
    public void uriOpensAViewerWhenOneResolves() {
        // Nothing resolves the URI yet, so no activity starts, and page 3 is not used either.
        tap(3, URI);
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "org.example.browser";
        viewer.activityInfo.name = "Browser";
        // Registers a viewer for exactly this ACTION_VIEW intent, so the next tap resolves.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(URI)), viewer);
        tap(3, URI);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(URI), started.getData());
        // When a link has both a URI and a page, the URI wins and the view stays at page 0.
        assertEquals(0, view.getCurrentPage());
    }

    @Test
    public void pageTargetMovesTheViewAndNeitherDoesNothing() {
        // An empty URI counts as no URI, so the page target of 5 is used.
        tap(5, "");
        assertEquals(5, view.getCurrentPage());
        tap(7, null);
        assertEquals(7, view.getCurrentPage());
        // With neither target set, the view keeps page 7 and no activity starts.
        tap(null, null);
        assertEquals(7, view.getCurrentPage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pagesAreEqualBySameIndexAndBoundsEdges() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        PdfPageBitmap page = new PdfPageBitmap(2, bitmap, new RectF(0, 0, 10, 20), true, 0);
        // Equal because the index (2) and the bounds match, even though the bitmap is null, the
        // flag is false and the last argument is 90.
        assertEquals(page, new PdfPageBitmap(2, null, new RectF(0, 0, 10, 20), false, 90));
        assertNotEquals(page, new PdfPageBitmap(3, bitmap, new RectF(0, 0, 10, 20), true, 0));
        // Each row moves one edge by 1, in the order left, top, right, bottom.
        float[][] otherEdges = {{1, 0, 10, 20}, {0, 1, 10, 20}, {0, 0, 11, 20}, {0, 0, 10, 21}};
        for (float[] e : otherEdges) {
            assertNotEquals(page, new PdfPageBitmap(2, bitmap, new RectF(e[0], e[1], e[2], e[3]), true, 0));
        }
        // An object of a different type is not equal to a page.
        assertNotEquals(page, "page 2");
    }
}
