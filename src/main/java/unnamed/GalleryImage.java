package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * One tile of the picker's grid: an album (path is its name, count its image count) or an image
 * (path and count empty), with its media store id and orientation.
 */
public class GalleryImage {
    private final Activity activity;
    private final String path;
    public String count;
    public int selectedCount;
    public long id;
    private final int orientation;

    /**
     * isAlbum is not stored, so an album shows only through a non-empty path and count.
     */
    public GalleryImage(Activity activity, String path, String count, boolean isAlbum, long id, int orientation) {
        this.activity = activity;
        this.path = path;
        this.count = count;
        this.id = id;
        this.orientation = orientation;
    }

    public String getPath() {
        return path;
    }

    /**
     * Asks ThumbnailLoader on every call with the stored id and orientation; this class keeps no
     * copy of the bitmap.
     */
    public Bitmap getThumbnail() {
        return ThumbnailLoader.getRotatedThumbnail(activity, id, orientation);
    }
}
