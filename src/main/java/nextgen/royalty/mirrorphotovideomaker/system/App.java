package nextgen.royalty.mirrorphotovideomaker.system;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import unnamed.ScreenSize;

/**
 * The application: records the screen size before any screen reads it, and keeps the photo being
 * edited.
 */
public class App extends Application {

    public static App app;
    private Bitmap bitmap;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the static instance exists before any screen runs.
        app = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Application.onCreate runs before any activity, so every screen reads a filled
        // ScreenSize.
        ScreenSize.width = metrics.widthPixels;
        ScreenSize.height = metrics.heightPixels;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
