/*
 * Implements BitmapProcessor with empty bodies: reset and applyTint ignore their input,
 * isCompatible rejects every bitmap, and both create methods return null, so callers receive no
 * bitmaps from it.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * BitmapProcessor that does nothing and never returns a bitmap.
 */
public class NullBitmapPool implements BitmapProcessor {
    @Override
    public void reset() {
    }

    @Override
    public boolean isCompatible(Bitmap bitmap) {
        return false;
    }

    @Override
    public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return null;
    }

    @Override
    public Bitmap createBlankBitmap(int width, int height, Bitmap.Config config) {
        return null;
    }

    @Override
    public void applyTint(int color) {
    }
}
