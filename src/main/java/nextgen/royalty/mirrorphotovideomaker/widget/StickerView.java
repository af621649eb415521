/*
 * Sticker view with two behaviours, chosen by constructor through onLayer. A layer sticker keeps
 * its own bitmap and a matrix from bitmap to view coordinates. Drawing, corner handles and hit
 * tests all go through that matrix, and touch gestures change it. place sets the first matrix once
 * both the bitmap and the view size are known. ACTION_DOWN picks delete, scale-and-turn or drag
 * from where the touch lands, ACTION_MOVE updates the matrix, and ACTION_UP reports a finished
 * drag.
 */
package nextgen.royalty.mirrorphotovideomaker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import unnamed.DurationFormatter;

/**
 * A sticker. Inflated from a layout it is a plain image (a cell of the sticker grid). Made in code
 * it is one sticker on the sticker layer, filling the layer: the user drags it, scales and turns
 * it with the handle at its lower right corner and deletes it with the one at its upper left.
 * Edit mode shows its frame and handles; a touch on a sticker not in edit mode selects it.
 */
public class StickerView extends ImageView {

    public interface OperationListener {
        void onRemove();

        void onSelected(StickerView stickerView);

        void onMoved(StickerView stickerView);
    }

    /**
     * Gesture kinds chosen at ACTION_DOWN and kept until the finger lifts.
     */
    private static final int NONE = 0, DRAG = 1, SCALE_TURN = 2;

    private final boolean onLayer;
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius of the drawn handles. A touch counts as on a handle within 1.5 times this distance.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    /**
     * Once true, later size changes do not re-centre the sticker and undo the user's moves.
     */
    private boolean placed;
    private boolean inEdit;
    private OperationListener operationListener;
    private int touchMode = NONE;
    private boolean moved;
    /**
     * Pointer position from the previous event; each move applies the difference from it.
     */
    private float lastX, lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onLayer = false;
        handleRadius = 0;
    }

    public StickerView(Context context) {
        // Stickers made in code start in edit mode.
        this(context, true);
    }

    /** A sticker of the layer, in edit mode or not. */
    public StickerView(Context context, boolean inEdit) {
        super(context);
        onLayer = true;
        this.inEdit = inEdit;
        // 12 dp. At density 2 that is a 24 px handle radius and a 36 px touch distance.
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        handlePaint.setColor(Color.BLUE);
    }

    @Override
    public void setImageResource(int resId) {
        // Decoded and routed through setImageBitmap so layer stickers keep the bitmap and get
        // placed.
        setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        // Clearing placed makes a new bitmap start centred, dropping any earlier moves.
        placed = false;
        super.setImageBitmap(bm);
        place();
    }

    /** Shows a bitmap drawn elsewhere, such as a text. */
    public void setContent(Bitmap bitmap, DurationFormatter formatter) {
        setImageBitmap(bitmap);
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    /** Centres the sticker on the layer at most half the layer's size, once the layer has one. */
    private void place() {
        if (!onLayer || placed || bitmap == null || getWidth() <= 0 || getHeight() <= 0) return;
        // Example: a 1000×800 layer and a 600×200 bitmap give min(500/600, 400/200) = 0.833, so
        // the sticker is 500×167 at (250, 317). The outer min with 1 keeps small bitmaps from
        // being enlarged.
        float scale = Math.min(1f, Math.min(getWidth() / 2f / bitmap.getWidth(), getHeight() / 2f / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
        invalidate();
    }

    /** The corners of the sticker on the layer: left top, right top, right bottom, left bottom. */
    private float[] corners() {
        // Mapping the bitmap's corners through the matrix keeps the frame and handles on a moved,
        // scaled or turned sticker.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!onLayer) {
            super.onDraw(canvas);
            return;
        }
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            for (int i = 0; i < 8; i += 2) {
                // The modulo closes the frame: at i = 6 the line runs from the last corner back to
                // c[0], c[1].
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
            canvas.drawCircle(c[4], c[5], handleRadius, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!onLayer) return super.onTouchEvent(event);
        // Without a bitmap the touch is not consumed and passes to views beneath.
        if (bitmap == null) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete handle is tested before the other handle, so it wins if both are in
                // reach on a tiny sticker.
                if (inEdit && near(x, y, c[0], c[1])) {
                    if (operationListener != null) operationListener.onRemove();
                    return true;
                }
                if (inEdit && near(x, y, c[4], c[5])) {
                    touchMode = SCALE_TURN;
                } else if (contains(x, y)) {
                    touchMode = DRAG;
                    // Only a sticker not yet in edit mode reports selection; one in edit mode is
                    // dragged directly.
                    if (!inEdit && operationListener != null) operationListener.onSelected(this);
                } else {
                    // Returning false on ACTION_DOWN refuses the whole gesture, so a touch outside
                    // this sticker can reach stickers below.
                    return false;
                }
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (touchMode == SCALE_TURN) {
                    // The bitmap's centre on screen; scaling and turning pivot on it so the
                    // sticker stays in place.
                    float[] center = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(center);
                    float before = (float) Math.hypot(lastX - center[0], lastY - center[1]);
                    float after = (float) Math.hypot(x - center[0], y - center[1]);
                    // Scale is the ratio of distances from the centre: dragging from 100 px to 150
                    // px away scales by 1.5. The before > 0 check avoids dividing by zero.
                    if (before > 0) matrix.postScale(after / before, after / before, center[0], center[1]);
                    // Angle change about the centre. Moving from 100 px right of it to 100 px
                    // below gives π/2, a 90° clockwise turn on screen, where y points down.
                    double turn = Math.atan2(y - center[1], x - center[0]) - Math.atan2(lastY - center[1], lastX - center[0]);
                    matrix.postRotate((float) Math.toDegrees(turn), center[0], center[1]);
                }
                moved = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only drags that actually moved report onMoved; scale and turn gestures do not.
                if (touchMode == DRAG && moved && operationListener != null) operationListener.onMoved(this);
                touchMode = NONE;
                break;
        }
        // Stored after every event, ACTION_DOWN included, so the first move's delta starts at the
        // touch-down point.
        lastX = x;
        lastY = y;
        return true;
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.hypot(x - px, y - py) <= handleRadius * 1.5f;
    }

    private boolean contains(float x, float y) {
        // Mapping the touch back through the inverse matrix tests it against the untransformed
        // bitmap rectangle, which stays exact after rotation.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()).contains(point[0], point[1]);
    }
}
