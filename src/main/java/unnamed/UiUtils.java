package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class UiUtils {

    public static String formatTime(long milliseconds, boolean showPrefix) {
        // Seconds are the remainder after whole minutes; e.g. 125000 ms gives 02:05, and minutes
        // beyond 99 widen the field.
        return String.format(
                Locale.getDefault(),
                "%s%02d:%02d",
                showPrefix ? "-" : "",
                TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)
                )
        );
    }

    /**
     * Scales only alpha; e.g. alpha 200 with factor 0.5 gives 100. Factors above 1 can exceed 255.
     */
    public static int withAlphaFactor(final int color, final float factor) {
        return Color.argb(
                Math.round(factor * Color.alpha(color)),
                Color.red(color),
                Color.green(color),
                Color.blue(color)
        );
    }

    /**
     * Returns a theme color or 0 if it cannot be found in the current theme.
     *
     * @param context Context that has the theme attached.
     * @param color   Desired resource from theme.
     * @return Theme color or 0.
     */
    public static int getThemeColor(Context context, @AttrRes int color) {
        return getThemeColorOrDefault(context, color, 0);
    }

    /**
     * Returns a theme color or passed in default color if it cannot be found in the current theme.
     *
     * @param context      Context that has the theme attached.
     * @param colorId      Desired resource from theme.
     * @param defaultColor Default color to return if colorId is not found.
     * @return Theme color or default color.
     */
    public static int getThemeColorOrDefault(Context context, @AttrRes int colorId,
                                             int defaultColor) {

        // The TypedArray must be recycled after use, so reads happen inside try with recycle in
        // finally.
        final TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{colorId});
        int themeColor = defaultColor;
        try {
            themeColor = ta.getColor(0, defaultColor);
        } finally {
            ta.recycle();
        }
        return themeColor;
    }

    /**
     * Returns a Drawable from a theme is available in the Context's theme.
     *
     * @param context      Context that should have theme attached.
     * @param drawableId   ID of the resource of the drawable in the theme.
     * @return Drawable or null if the Drawable is not found in the theme.
     */
    public static Drawable getThemeDrawable(Context context, @AttrRes int drawableId) {
        return getThemeDrawableOrDefault(context, drawableId, null);
    }

    /**
     * Returns a Drawable from a theme is available in the Context's theme.
     *
     * @param context         Context that should have theme attached.
     * @param drawableId      ID of the resource of the drawable in the theme.
     * @param defaultDrawable Drawable to return if the Drawable is not found in the theme.
     * @return Drawable, or defaultDrawable if the Drawable is not found in the theme.
     */
    public static Drawable getThemeDrawableOrDefault(Context context, @AttrRes int drawableId,
                                                     Drawable defaultDrawable) {
        final TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{drawableId});
        try {
            final Drawable drawable = ta.getDrawable(0);
            // Returns the theme drawable when found, otherwise defaultDrawable, which may itself
            // be null.
            return drawable != null || defaultDrawable == null ? drawable : defaultDrawable;
        } finally {
            ta.recycle();
        }
    }
}
