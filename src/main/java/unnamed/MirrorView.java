package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a bitmap in one of nine mirror modes: a half or a quarter of the photo, cropped to the
 * view's shape, is drawn in its place and reflected into the rest of the view.
 * Modes 0-3 reflect the left, right, top or bottom half; 4-7 the top-left, top-right, bottom-left
 * or bottom-right quarter into all four; 8 turns the left half half a turn into the right.
 */
public class MirrorView extends View {

    /** Per mode: the part used, as fractions (left, top, right, bottom), and how it is repeated. */
    private static final float[][] PARTS = {
            {0, 0, .5f, 1}, {.5f, 0, 1, 1}, {0, 0, 1, .5f}, {0, .5f, 1, 1},
            {0, 0, .5f, .5f}, {.5f, 0, 1, .5f}, {0, .5f, .5f, 1}, {.5f, .5f, 1, 1}, {0, 0, .5f, 1}};
    /**
     * REPEATS is indexed with PARTS, so both tables must list the nine modes in the same order.
     */
    private static final int FLIP_X = 0, FLIP_Y = 1, BOTH = 2, TURN = 3;
    private static final int[] REPEATS = {FLIP_X, FLIP_X, FLIP_Y, FLIP_Y, BOTH, BOTH, BOTH, BOTH, TURN};

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    /**
     * All entries stay null until buildModes has a bitmap and a positive size; onDraw draws
     * nothing until then.
     */
    private final StickerBounds[] modes = new StickerBounds[PARTS.length];
    /** The reflections about the view's centre, set with its size. */
    private final Matrix flipX = new Matrix(), flipY = new Matrix(), flipBoth = new Matrix(), turn = new Matrix();
    private Bitmap bitmap;
    private int modeIndex;
    private int viewWidth, viewHeight;
    private boolean isClick = true;

    public MirrorView(Context context, int width, int height, Bitmap bitmap, int mode) {
        super(context);
        this.viewWidth = width;
        this.viewHeight = height;
        this.bitmap = bitmap;
        this.modeIndex = mode;
        buildModes();
    }

    public void setCurrentModeIndex(int index) {
        modeIndex = index;
        invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        refresh();
    }

    public void setIsClick(boolean isClick) {
        this.isClick = isClick;
    }

    /** Fits every mode to the bitmap and the view's current size, then redraws. */
    public void refresh() {
        // Before layout both are 0, so the size given to the constructor is kept.
        if (getWidth() > 0 && getHeight() > 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
        buildModes();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With isClick false no touch is consumed, so touches pass to the views behind.
        return isClick && super.onTouchEvent(event);
    }

    /**
     * For each mode: the crop of the source (its part of the largest centred area with the view's
     * shape), where that part goes in the view, and the reflection that repeats it.
     */
    private void buildModes() {
        if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) return;
        // Example: a 64x48 bitmap in a 100x100 view gives scale min(.64, .48) = .48, a centred
        // 48x48 area, left 8 and top 0. Mode 0 then crops source x 8-32, y 0-48 into view x 0-50.
        float scale = Math.min(bitmap.getWidth() / (float) viewWidth, bitmap.getHeight() / (float) viewHeight);
        float left = (bitmap.getWidth() - viewWidth * scale) / 2, top = (bitmap.getHeight() - viewHeight * scale) / 2;
        RectF view = new RectF(0, 0, viewWidth, viewHeight);
        // Rebuilt with every size, since all four matrices pivot on the view's centre.
        flipX.setScale(-1, 1, viewWidth / 2f, viewHeight / 2f);
        flipY.setScale(1, -1, viewWidth / 2f, viewHeight / 2f);
        flipBoth.setScale(-1, -1, viewWidth / 2f, viewHeight / 2f);
        turn.setRotate(180, viewWidth / 2f, viewHeight / 2f);
        for (int i = 0; i < PARTS.length; i++) {
            float[] p = PARTS[i];
            RectF part = new RectF(p[0] * viewWidth, p[1] * viewHeight, p[2] * viewWidth, p[3] * viewHeight);
            RectF crop = new RectF(left + part.left * scale, top + part.top * scale,
                    left + part.right * scale, top + part.bottom * scale);
            int repeat = REPEATS[i];
            Matrix reflection = repeat == FLIP_X ? flipX : repeat == FLIP_Y ? flipY : repeat == BOTH ? flipBoth : turn;
            // The 4 for quarter modes is the layer value onDraw checks before drawing the two
            // single-axis flips.
            modes[i] = new StickerBounds(i, crop, part, view, reflection, repeat == BOTH ? 4 : 2, part);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // modeIndex must be 0-8; setCurrentModeIndex does not check it, and any other value throws
        // here.
        if (bitmap == null || modes[modeIndex] == null) return;
        StickerBounds mode = modes[modeIndex];
        // The part is drawn in its place first, then its reflection over the rest of the view.
        drawPart(canvas, mode, null);
        drawPart(canvas, mode, mode.transform);
        if (mode.layer == 4) {
            // The other two quarters: the part flipped on one axis only.
            drawPart(canvas, mode, flipX);
            drawPart(canvas, mode, flipY);
        }
    }

    private void drawPart(Canvas canvas, StickerBounds mode, Matrix reflection) {
        // save and restore keep one reflection from carrying into the next draw.
        canvas.save();
        if (reflection != null) canvas.concat(reflection);
        canvas.drawBitmap(bitmap, mode.getRoundedRect(), mode.originalBounds, paint);
        canvas.restore();
    }
}
