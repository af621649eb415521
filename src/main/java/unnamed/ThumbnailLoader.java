package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

/**
 * Loads image thumbnails from the MediaStore and rotates them by the given orientation.
 */
public class ThumbnailLoader {

    public static Bitmap getRotatedThumbnail(Context context, long id,
                                             int orientation) {
        // MINI_KIND asks MediaStore for its small thumbnail; the result may be null.
        Bitmap thumbnail = MediaStore.Images.Thumbnails
                .getThumbnail(context.getContentResolver(), id,
                        MediaStore.Images.Thumbnails.MINI_KIND,
                        null);

        // Rotate it if orientation is given
        if (thumbnail != null) {
            Bitmap rotated = rotateThumbnail(thumbnail, orientation);
            if (rotated != null) {
                // The original is recycled only when a new bitmap was made, so the returned bitmap
                // is never recycled.
                if (rotated != thumbnail) {
                    // If rotated is a different bitmap, recycle the original one
                    // to release memory
                    thumbnail.recycle();
                }
                thumbnail = rotated;
            }
        }
        return thumbnail;
    }

    private static Bitmap rotateThumbnail(Bitmap original, int degrees) {
        Matrix m = new Matrix();

        if (degrees == 90) {
            m.postRotate(90);
        } else if (degrees == 180) {
            m.postRotate(180);
        } else if (degrees == 270) {
            m.postRotate(270);
        }

        // Returns null for 0 degrees so the caller keeps the original; any other value, even one
        // not matched above, yields an unrotated copy.
        return degrees != 0 ? Bitmap.createBitmap(original, 0, 0,
                original.getWidth(), original.getHeight(), m, true) : null;
    }
}
