/*
 * Turns the value given to load into a bitmap and hands it over on the calling thread. Callers
 * chain with(context).load(model), optionally asBitmap(), then one of the into overloads. into
 * calls onResourceReady with the bitmap, or onLoadFailed with an IllegalArgumentException naming
 * the model. The ImageView overload maps those two callbacks onto the view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

/**
 * Loads a drawable resource id or a file path into a bitmap. An image file is decoded; for a video
 * file a frame of the video is used where the device can make one.
 */
public class ImageLoader {

    private final Context context;
    /**
     * Set by load and read by decode, so load must come before into; a null model becomes the path
     * "null" and goes down the failure route.
     */
    private Object model;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(Object model) {
        this.model = model;
        return this;
    }

    /**
     * Returns this unchanged: decode only ever yields a Bitmap, so this call only keeps the chain
     * going.
     */
    public ImageLoader asBitmap() {
        return this;
    }

    public void into(BitmapTarget<Bitmap> target) {
        Bitmap bitmap = decode();
        if (bitmap != null) {
            target.onResourceReady(bitmap, null);
        } else {
            target.onLoadFailed(new IllegalArgumentException("Cannot load " + model), null);
        }
    }

    public void into(final ImageView imageView) {
        into(new BitmapTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                imageView.setImageBitmap(resource);
            }

            @Override
            public void onLoadFailed(Exception exception, Drawable errorDrawable) {
                // Through into(BitmapTarget) the error drawable is always null, so a failed load
                // clears the view.
                imageView.setImageDrawable(errorDrawable);
            }
        });
    }

    private Bitmap decode() {
        if (model instanceof Integer) {
            return BitmapFactory.decodeResource(context.getResources(), (Integer) model);
        }
        // Any model that is not an Integer, such as a String or File, is read as a path through
        // its string form.
        String path = String.valueOf(model);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) return bitmap;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A source that cannot be read throws a RuntimeException, which becomes null and then
            // onLoadFailed.
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Release has its own try so that a failure there cannot replace the value already
            // being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
