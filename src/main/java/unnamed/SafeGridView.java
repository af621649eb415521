/*
 * Extends GridView so that an exception thrown from the base touch handling is printed instead of
 * propagating.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView that catches exceptions thrown while handling touch events.
 */
public class SafeGridView extends GridView {

    public SafeGridView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stays false when the base call throws, so that event is reported as not consumed.
        boolean result = false;
        try {
            result = super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
