/*
 * Tests the photo editor through its views. open writes 64×48 photos whose left half is white and
 * the rest the given colour, then starts the editor with their paths under "photo_id_list". It
 * waits until the MirrorView is laid out. Tests draw the mirror to a bitmap and sample pixels at
 * fractions of its size, comparing colours with a per-channel tolerance. The static
 * EditImageActivity.sourceBitmap and selectedDuration are read directly.
 */
package nextgen.royalty.mirrorphotovideomaker;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import nextgen.royalty.mirrorphotovideomaker.activity.AddAudioActivity;
import nextgen.royalty.mirrorphotovideomaker.activity.EditImageActivity;
import nextgen.royalty.mirrorphotovideomaker.activity.MainActivity;
import unnamed.MirrorView;
import unnamed.StorageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditImageActivityTest extends AppTestCase {

    /** Opens the editor as the picker does, with photos whose left half is white. */
    static EditImageActivity open(int... colors) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) paths.add(photo("Output", i + ".jpg", colors[i], 64, 48).getPath());
        Intent intent = new Intent(context(), EditImageActivity.class).putExtra("photo_id_list", paths);
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        // Waits for layout, since drawing the mirror needs a non-zero size.
        idleUntil(() -> mirror(editor).getWidth() > 0);
        return editor;
    }

    static MirrorView mirror(EditImageActivity editor) {
        ViewGroup frame = editor.findViewById(R.id.frameLayoutMirror);
        // The MirrorView is taken as the frame's last child.
        return (MirrorView) frame.getChildAt(frame.getChildCount() - 1);
    }

    static String count(EditImageActivity editor) {
        return ((TextView) editor.findViewById(R.id.tv_frame_count)).getText().toString();
    }

    /** Taps the thumbnail of a mirror mode. */
    static void chooseMode(EditImageActivity editor, int mode) {
        // Each child of llListStyle is one mode's item, and the tap goes to that item's last
        // child; idleUntil(() -> true) runs the main looper once so posted work completes.
        ViewGroup item = (ViewGroup) ((LinearLayout) editor.findViewById(R.id.llListStyle)).getChildAt(mode);
        item.getChildAt(item.getChildCount() - 1).performClick();
        idleUntil(() -> true);
    }

    static int pixel(Bitmap bitmap, float x, float y) {
        // Fractions 0 to 1 map onto pixel indices: .9 on a 64-wide bitmap gives (int)(0.9 × 63) =
        // 56.
        return bitmap.getPixel((int) (x * (bitmap.getWidth() - 1)), (int) (y * (bitmap.getHeight() - 1)));
    }

    static boolean near(int expected, int actual) {
        // Each channel may differ by under 40, which absorbs JPEG and filtered-scaling changes to
        // the exact colours.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    static void assertColor(int expected, int actual) {
        // The failure message shows the actual colour in hex.
        assertTrue(Integer.toHexString(actual), near(expected, actual));
    }

    @Test
    public void opensTheFirstPhotoAsAMirror() throws Exception {
        EditImageActivity editor = open(Color.RED, Color.BLUE);
        assertEquals("1/2", count(editor));
        Bitmap shown = draw(mirror(editor));
        // The opening mode shows white at both sample points, as mode 0 does by reflecting the
        // white left half.
        assertColor(Color.WHITE, pixel(shown, .1f, .5f));
        assertColor(Color.WHITE, pixel(shown, .9f, .5f));
    }

    @Test
    public void closesWithoutPhotosAndWarnsOfOneThatDoesNotDecode() throws Exception {
        EditImageActivity none = Robolectric.buildActivity(EditImageActivity.class).setup().get();
        // Without the photo list extra the editor finishes at once.
        assertTrue(none.isFinishing());

        File broken = new File(StorageUtils.getOutputDir(), "broken.jpg");
        // Three bytes that are not an image, so decoding fails and the editor shows "Images
        // error".
        java.nio.file.Files.write(broken.toPath(), new byte[]{1, 2, 3});
        Intent intent = new Intent(context(), EditImageActivity.class)
                .putExtra("photo_id_list", new ArrayList<>(Arrays.asList(broken.getPath())));
        Robolectric.buildActivity(EditImageActivity.class, intent).setup();
        assertEquals("Images error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachMirrorModeReflectsItsOwnPartOfThePhoto() throws Exception {
        EditImageActivity editor = open(Color.RED);
        // The photo: left half white, right half red; each mode shows a different pattern.
        int[][] expected = {
                {Color.WHITE, Color.WHITE}, {Color.RED, Color.RED}, {Color.WHITE, Color.RED}, {Color.WHITE, Color.RED},
                {Color.WHITE, Color.WHITE}, {Color.RED, Color.RED}, {Color.WHITE, Color.WHITE}, {Color.RED, Color.RED},
                {Color.WHITE, Color.WHITE}};
        // From MirrorView's parts: mode 0 mirrors the white left half and mode 1 the red right
        // half. Modes 2 and 3 use full-width halves, so they show white then red. Of the quarters,
        // 4 and 6 are left (white) and 5 and 7 are right (red). Mode 8 turns the white left half
        // into the right.
        for (int mode = 0; mode < 9; mode++) {
            chooseMode(editor, mode);
            Bitmap shown = draw(mirror(editor));
            assertColor(expected[mode][0], pixel(shown, .1f, .5f));
            assertColor(expected[mode][1], pixel(shown, .9f, .5f));
        }
        ImageView highlight = ((ViewGroup) ((LinearLayout) editor.findViewById(R.id.llListStyle)).getChildAt(8)).findViewById(R.id.imgBg);
        // The last mode chosen, 8, has its imgBg item highlighted in the main colour.
        assertEquals(editor.getResources().getColor(R.color.main), ((android.graphics.drawable.ColorDrawable) highlight.getBackground()).getColor());
    }

    @Test
    public void sizeBarResizesTheSquareFrameAndTheMirror() throws Exception {
        EditImageActivity editor = open(Color.RED);
        ((SeekBar) editor.findViewById(R.id.sb_size)).setProgress(81);
        // The test expects progress 81 to give an 84-pixel mirror; the frame's and the mirror's
        // heights must equal it, keeping both square.
        idleUntil(() -> mirror(editor).getWidth() == 84);
        FrameLayout frame = editor.findViewById(R.id.frameLayoutMirror);
        assertEquals(84, frame.getHeight());
        assertEquals(84, mirror(editor).getHeight());
    }

    @Test
    public void blurSetsABlurredBackgroundAndZeroPutsThePhotoBack() throws Exception {
        EditImageActivity editor = open(Color.RED);
        // The blur button reveals the blur bar.
        editor.findViewById(R.id.iv_blur).performClick();
        SeekBar blur = editor.findViewById(R.id.sb_blur);
        ImageView background = editor.findViewById(R.id.ivBackgroundBlur);
        blur.setProgress(10);
        Bitmap blurred = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // A blurred background is a new bitmap of the photo's width.
        assertNotSame(EditImageActivity.sourceBitmap, blurred);
        assertEquals(EditImageActivity.sourceBitmap.getWidth(), blurred.getWidth());
        blur.setProgress(0);
        // Progress 0 puts back the very same sourceBitmap instance, not a copy.
        assertSame(EditImageActivity.sourceBitmap, ((BitmapDrawable) background.getDrawable()).getBitmap());
    }

    @Test
    public void flipAndRotateTurnThePhotoKeepingTheMode() throws Exception {
        EditImageActivity editor = open(Color.RED);
        chooseMode(editor, 1);
        // Mode 1 mirrors the right half; after the flip that half is white, and the source bitmap
        // itself now has white on the right.
        editor.findViewById(R.id.iv_flip).performClick();
        Bitmap shown = draw(mirror(editor));
        assertColor(Color.WHITE, pixel(shown, .1f, .5f));
        assertColor(Color.WHITE, pixel(EditImageActivity.sourceBitmap, .9f, .5f));

        int width = EditImageActivity.sourceBitmap.getWidth(), height = EditImageActivity.sourceBitmap.getHeight();
        editor.findViewById(R.id.iv_rotate).performClick();
        // A quarter turn swaps the source's width and height.
        assertEquals(height, EditImageActivity.sourceBitmap.getWidth());
        assertEquals(width, EditImageActivity.sourceBitmap.getHeight());
        // Turned a quarter clockwise, the flipped photo's red half is on top, and the mode shows both.
        shown = draw(mirror(editor));
        assertColor(Color.RED, pixel(shown, .5f, .1f));
        assertColor(Color.WHITE, pixel(shown, .5f, .9f));
    }

    @Test
    public void saveWritesEachPhotoAsEditedThenAsksTheDurationAndOpensTheVideo() throws Exception {
        EditImageActivity editor = open(Color.RED, Color.BLUE);
        chooseMode(editor, 1);
        // Adds a sticker to rlMain, which the next photo must not inherit.
        editor.addSticker(R.mipmap.candy1);
        editor.findViewById(R.id.llSave).performClick();
        // Saving the first photo moves the editor on to 2/2.
        idleUntil(() -> count(editor).equals("2/2"));
        // The next photo is shown alone, without the last one's mirror or sticker.
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.frameLayoutMirror)).getChildCount());
        // rlMain is emptied, so the sticker is gone for the next photo.
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.rlMain)).getChildCount());
        Bitmap saved = BitmapFactory.decodeFile(StorageUtils.getInputDir() + "/0.jpg");
        View canvas = editor.findViewById(R.id.rlMainALl);
        assertEquals(canvas.getWidth(), saved.getWidth());
        assertEquals(canvas.getHeight(), saved.getHeight());
        // The saved 0.jpg has the canvas's size and is red left of centre, because mode 1 mirrored
        // the red right half.
        assertColor(Color.RED, pixel(saved, .4f, .5f));

        editor.findViewById(R.id.llSave).performClick();
        // The second save writes 1.jpg and then opens the duration dialog.
        idleUntil(() -> new File(StorageUtils.getInputDir() + "/1.jpg").isFile() && ShadowDialog.getLatestDialog() != null);
        Dialog durations = ShadowDialog.getLatestDialog();
        ListView list = durations.findViewById(R.id.lstView);
        // The test expects the third item of the dialog to set 4 seconds.
        shadowOf(list).performItemClick(2);
        assertEquals(4, EditImageActivity.selectedDuration);
        // Choosing a duration starts AddAudioActivity.
        assertEquals(AddAudioActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backShowsThePreviousPhotoThenReturnsHome() throws Exception {
        EditImageActivity editor = open(Color.RED, Color.BLUE);
        editor.findViewById(R.id.llSave).performClick();
        idleUntil(() -> count(editor).equals("2/2"));
        editor.findViewById(R.id.llBackMain).performClick();
        // Back from the second photo returns to the first, with its original red right half
        // restored.
        assertEquals("1/2", count(editor));
        assertColor(Color.RED, pixel(EditImageActivity.sourceBitmap, .9f, .5f));
        editor.onBackPressed();
        // Back on the first photo finishes the editor and starts MainActivity.
        assertTrue(editor.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }
}
