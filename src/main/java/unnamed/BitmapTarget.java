package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Receives what ImageLoader loads, or why it could not.
 */
public abstract class BitmapTarget<R> {

    /**
     * R is the type of the loaded resource, not the app's R class.
     */
    public abstract void onResourceReady(R resource, Transition<? super R> transition);

    public abstract void onLoadFailed(Exception exception, Drawable errorDrawable);
}
