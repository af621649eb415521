package unnamed;

import android.content.Context;

/**
 * Formats lengths of time for display.
 */
public class DurationFormatter {

    /**
     * The context is not used; every call returns a new formatter that holds no state.
     */
    public static DurationFormatter from(Context context) {
        return new DurationFormatter();
    }

    /** Milliseconds as mm:ss. */
    public static String format(long milliseconds) {
        return UiUtils.formatTime(milliseconds, false);
    }
}
