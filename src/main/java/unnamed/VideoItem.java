/*
 * Reads the duration once, in the constructor, so getDuration returns a stored value and later
 * changes to the file go unseen.
 */
package unnamed;

import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * A saved video with its length in milliseconds, read with the device's media API (0 if unknown).
 */
public class VideoItem {
    private final String path;
    private final long duration;

    public VideoItem(String path) {
        this.path = path;
        this.duration = readDuration(path);
    }

    public static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // A missing duration makes parseLong throw NumberFormatException, a RuntimeException,
            // so it also gives 0.
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // Release failures are swallowed so they cannot replace the value already
                // returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public String getName() {
        return new File(path).getName();
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
