/*
 * Declares bitmap operations: creating a bitmap, creating a blank one, checking a bitmap's
 * compatibility, resetting, and applying a tint colour.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapProcessor {

    Bitmap createBitmap(int width, int height, Bitmap.Config config);

    Bitmap createBlankBitmap(int width, int height, Bitmap.Config config);

    boolean isCompatible(Bitmap bitmap);

    void reset();

    void applyTint(int color);

}
