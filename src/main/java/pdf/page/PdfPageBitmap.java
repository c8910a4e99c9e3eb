/*
 * Holds one rendered page: its index, bitmap, bounds rectangle, visibility flag and rotation.
 * Every field is public, rotation is the only one with a setter, and the constructor stores the
 * references it is given.
 */
package pdf.page;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class PdfPageBitmap {

    public int pageIndex;

    public Bitmap bitmap;

    public boolean visible;

    public RectF bounds;

    public int rotation;

    public PdfPageBitmap(int pageIndex, Bitmap bitmap, RectF bounds, boolean visible,int rotation) {
        this.pageIndex = pageIndex;
        this.bitmap = bitmap;
        this.bounds = bounds;
        this.visible = visible;
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    public int getPageIndex()
    {
        return pageIndex;
    }

    public RectF getBounds() {
        return bounds;
    }
    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Equality uses only the page index and the four bound edges, compared with exact float ==.
     * Bitmap, visibility and rotation are ignored, and an argument that is null or not a
     * PdfPageBitmap gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PdfPageBitmap))
            return false;

        PdfPageBitmap other = (PdfPageBitmap)obj;
        return other.getPageIndex() == pageIndex &&
                other.getBounds().left == bounds.left &&
                other.getBounds().right == bounds.right &&
                other.getBounds().top == bounds.top &&
                other.getBounds().bottom == bounds.bottom;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
