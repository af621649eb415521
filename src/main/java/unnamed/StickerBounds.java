/*
 * Holds one sticker's geometry: an index, a layer, several rectangles and matrices, and a crop
 * rectangle mirrored into an integer Rect that updateRounded keeps in step.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class StickerBounds {
    RectF mirroredBounds;
    int index;
    int layer;
    Matrix endMatrix;
    Matrix startMatrix;
    RectF previewBounds;
    RectF touchBounds;
    Matrix transform;
    RectF originalBounds;
    RectF scaledBounds;
    private RectF cropRect;
    private Rect roundedRect;

    public StickerBounds(int index, RectF rect, RectF originalBounds, RectF scaledBounds, Matrix transform, int layer, RectF touchBounds) {
        this.index = index;
        // The caller's RectF is kept as is, not copied. round sets each edge of roundedRect to the
        // nearest integer.
        cropRect = rect;
        roundedRect = new Rect();
        cropRect.round(roundedRect);
        this.originalBounds = originalBounds;
        this.scaledBounds = scaledBounds;
        this.transform = transform;
        this.layer = layer;
        this.touchBounds = touchBounds;

    }
    public Rect getRoundedRect(){
        return roundedRect;
    }
    public RectF getCropRect(){
        return cropRect;
    }

    /**
     * Call this after changing the crop rectangle in place, or getRoundedRect returns stale edges.
     */
    public void updateRounded() {
        cropRect.round(roundedRect);
    }
}
