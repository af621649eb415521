/*
 * Drives each tool panel of the image editor through its real views: a toolbar button opens a
 * panel, a tap on a list item applies a choice, and the test reads back the ImageView, layer or
 * flipper the choice should change. Every test starts from a freshly opened editor, and the
 * helpers all look their views up in that one activity. Stickers and text both end up as child
 * views of the layer, and the flipper index tells which panel is showing. Touch tests send raw
 * MotionEvents to the layer, so their coordinates are in the layer's own space.
 */
package nextgen.royalty.mirrorphotovideomaker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

import nextgen.royalty.mirrorphotovideomaker.activity.EditImageActivity;
import nextgen.royalty.mirrorphotovideomaker.widget.StickerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditorPanelsTest extends AppTestCase {

    /**
     * Replaced before every test by openEditor, so no test sees another's stickers or panel state.
     */
    private EditImageActivity editor;

    @Before
    public void openEditor() throws Exception {
        // Each test gets its own editor, built by EditImageActivityTest.open with Color.RED as its
        // argument.
        editor = EditImageActivityTest.open(Color.RED);
    }

    /**
     * Clicks a toolbar button, then waits with an always-true condition, so the wait stops at its
     * first check.
     */
    private void tool(int id) {
        editor.findViewById(id).performClick();
        idleUntil(() -> true);
    }

    private void tapItem(int recyclerId, int position) {
        RecyclerView list = editor.findViewById(recyclerId);
        // RecyclerView binds holders only for laid-out positions, so without the scroll a far item
        // has no holder and the click below would hit a NullPointerException.
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idleUntil(() -> true);
    }

    private Bitmap image(int id) {
        // The double cast throws ClassCastException when the ImageView holds anything but a
        // BitmapDrawable, which is why the border test reads a ColorDrawable directly.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(id)).getDrawable()).getBitmap();
    }

    private Bitmap drawable(int res) {
        return BitmapFactory.decodeResource(editor.getResources(), res);
    }

    private ViewGroup layer() {
        return editor.findViewById(R.id.rlMain);
    }

    private int shown() {
        // The index of the showing panel: the tests expect 7 once a sticker or text is placed or
        // the text panel is closed, and 6 while the text panel is open.
        return ((ViewFlipper) editor.findViewById(R.id.view_flipper_editor)).getDisplayedChild();
    }

    @Test
    public void backgroundPickShowsBehindTheMirrorAndNonePutsThePhotoBack() {
        tool(R.id.iv_background);
        editor.findViewById(R.id.lay2).performClick();
        // The list holds 21 entries, and position 0 is the "none" choice.
        assertEquals(21, ((RecyclerView) editor.findViewById(R.id.recyclerView_background)).getAdapter().getItemCount());
        tapItem(R.id.recyclerView_background, 3);
        assertTrue(drawable(R.drawable.bk_heart3).sameAs(image(R.id.ivBackgroundBlur)));
        tapItem(R.id.recyclerView_background, 0);
        // assertSame demands the very same Bitmap instance as the source photo, not merely equal
        // pixels.
        assertSame(EditImageActivity.sourceBitmap, image(R.id.ivBackgroundBlur));
    }

    @Test
    public void filterPickLaysItsImageOverTheMirrorAndNoneClearsIt() {
        tool(R.id.iv_filter);
        // The texture tab must be chosen first; only then does the filter list hold the textures.
        editor.findViewById(R.id.layTexture).performClick();
        tapItem(R.id.recyclerView_filter, 2);
        ImageView filter = editor.findViewById(R.id.mFlterImage);
        assertTrue(drawable(R.drawable.texture_02).sameAs(image(R.id.mFlterImage)));
        // A texture lies at alpha 0.4, within a tolerance of 0.001, and "none" drops the alpha to
        // 0 rather than removing the image.
        assertEquals(0.4f, filter.getAlpha(), 0.001f);
        tapItem(R.id.recyclerView_filter, 0);
        assertEquals(0f, filter.getAlpha(), 0.001f);
    }

    @Test
    public void borderPickLaysTheBorderOverThePhotoAndNoneClearsIt() {
        tool(R.id.iv_border);
        tapItem(R.id.recyclerView_Border, 1);
        assertTrue(drawable(R.drawable.border_1).sameAs(image(R.id.mBorderImage)));
        tapItem(R.id.recyclerView_Border, 0);
        // After "none", the border view holds a ColorDrawable of colour 0, which is fully
        // transparent, so image() would throw here.
        assertEquals(0, ((ColorDrawable) ((ImageView) editor.findViewById(R.id.mBorderImage)).getDrawable()).getColor());
    }

    @Test
    public void stickerFromTheSecondPageOfAGroupGoesOnTheLayer() {
        tool(R.id.iv_emoji);
        LinearLayout groups = editor.findViewById(R.id.frame_emoji).findViewById(R.id.llIcon);
        // There are five group buttons, and the fifth, at index 4, has three pages with one
        // indicator dot each.
        assertEquals(5, groups.getChildCount());
        groups.getChildAt(4).performClick();
        ViewPager pager = editor.findViewById(R.id.vpSticker);
        LinearLayout dots = editor.findViewById(R.id.llIndicator);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        pager.setCurrentItem(1, false);
        idleUntil(() -> true);
        // getCreatedFromResId gives the drawable resource a background was inflated from, so these
        // checks tell which dot is marked as selected.
        assertEquals(R.drawable.xml_circle_selected, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.xml_circle_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

        // A ViewPager's children need not follow page order, so this starts from child 0 and
        // searches for the grid whose first item is love13.
        GridView page = (GridView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            if (grid.getAdapter().getItem(0).equals(R.mipmap.love13)) page = grid;
        }
        // A null view with position 0 and id 0 fires the grid's item listener as a tap on its
        // first sticker.
        page.performItemClick(null, 0, 0);
        // Drawing a view of zero height gives nothing to sample, so the wait lasts until the
        // single added sticker is laid out.
        idleUntil(() -> layer().getChildCount() == 1 && layer().getChildAt(0).getHeight() > 0);
        assertEquals(7, shown());
        Bitmap sticker = draw(layer().getChildAt(0));
        assertEquals(drawable(R.mipmap.love13).getPixel(24, 24), sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2));
    }

    private void touch(View view, int action, float x, float y) {
        // Down time and event time are both now and the meta state is 0, so each call sends one
        // standalone event.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once the view has dispatched it.
        event.recycle();
    }

    private int painted(View view) {
        Bitmap bitmap = draw(view);
        // Counts pixels exactly matching the colour of candy1 at (24,24), as a measure of how much
        // of the candy sticker is drawn.
        int count = 0, candy = drawable(R.mipmap.candy1).getPixel(24, 24);
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++) if (bitmap.getPixel(x, y) == candy) count++;
        return count;
    }

    @Test
    public void stickersAreDraggedScaledSelectedAndDeletedOnTheLayer() {
        editor.addSticker(R.mipmap.emoji1);
        editor.addSticker(R.mipmap.candy1);
        // The sticker added last sits at index 1, on top, and waiting on it means both are in
        // place and it has been laid out.
        idleUntil(() -> layer().getChildAt(1).getHeight() > 0);
        View candy = layer().getChildAt(1);
        // The test takes both stickers to start centred in the layer, so every touch is an offset
        // from that centre.
        float cx = layer().getWidth() / 2f, cy = layer().getHeight() / 2f;
        // Drag the top sticker to the right, off the one below.
        touch(layer(), MotionEvent.ACTION_DOWN, cx, cy);
        touch(layer(), MotionEvent.ACTION_MOVE, cx + 60, cy);
        touch(layer(), MotionEvent.ACTION_UP, cx + 60, cy);
        // Its scale handle, lower right, pulled outwards makes it bigger.
        int before = painted(candy);
        // The handle is grabbed 24 px right of and below the moved sticker's centre and pulled to
        // 48 px, doubling that distance. Twice the size gives about four times the area, so the
        // check asks for more than three times the pixels to allow for edges.
        touch(layer(), MotionEvent.ACTION_DOWN, cx + 60 + 24, cy + 24);
        touch(layer(), MotionEvent.ACTION_MOVE, cx + 60 + 48, cy + 48);
        touch(layer(), MotionEvent.ACTION_UP, cx + 60 + 48, cy + 48);
        assertTrue(painted(candy) > 3 * before);
        // A touch on the one below selects it; its delete handle, upper left, then removes it.
        touch(layer(), MotionEvent.ACTION_DOWN, cx - 10, cy);
        touch(layer(), MotionEvent.ACTION_UP, cx - 10, cy);
        // The delete handle acts on ACTION_DOWN alone; no ACTION_UP is sent before the count is
        // checked.
        touch(layer(), MotionEvent.ACTION_DOWN, cx - 24, cy - 24);
        assertEquals(1, layer().getChildCount());
        // The one child left is the candy view itself, not a new view.
        assertSame(candy, layer().getChildAt(0));
    }

    private void typeAndTapDone(String text) {
        tool(R.id.iv_addtext);
        EditText input = editor.findViewById(R.id.ed_add_text);
        input.setText(text);
        // Advances the main looper clock by one second, so tasks posted with a delay when the
        // panel opened run before the text is committed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        editor.findViewById(R.id.iv_done_text).performClick();
        idleUntil(() -> true);
    }

    @Test
    public void textInTheChosenColourAndFontBecomesASticker() {
        tool(R.id.iv_addtext);
        EditText input = editor.findViewById(R.id.ed_add_text);
        // Colour position 2 is expected to be red, and font position 1 a typeface other than the
        // one first shown.
        tapItem(R.id.recyclerView_color, 2);
        assertEquals(Color.RED, input.getCurrentTextColor());
        android.graphics.Typeface before = input.getTypeface();
        tapItem(R.id.recyclerView_font, 1);
        assertNotEquals(before, input.getTypeface());

        typeAndTapDone("Hello");
        // Done closes the panel back to index 7 and adds the text to the layer as a StickerView.
        assertEquals(7, shown());
        assertEquals(1, layer().getChildCount());
        assertTrue(layer().getChildAt(0) instanceof StickerView);
        idleUntil(() -> layer().getChildAt(0).getHeight() > 0);
        Bitmap sticker = draw(layer().getChildAt(0));
        int red = 0;
        for (int x = 0; x < sticker.getWidth(); x++)
            for (int y = 0; y < sticker.getHeight(); y++) if (EditImageActivityTest.near(Color.RED, sticker.getPixel(x, y))) red++;
        assertTrue(red > 20);
    }

    @Test
    public void emptyTextAddsNothingAndCancelClosesThePanel() {
        // Empty text adds no sticker, yet done still closes the panel.
        typeAndTapDone("");
        assertEquals(0, layer().getChildCount());
        assertEquals(7, shown());
        tool(R.id.iv_addtext);
        assertEquals(6, shown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Cancel closes the panel at once, with no idling after the click.
        editor.findViewById(R.id.iv_cancel_text).performClick();
        assertEquals(7, shown());
    }
}
