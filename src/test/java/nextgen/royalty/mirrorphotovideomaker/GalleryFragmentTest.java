/*
 * Exercises the photo picker that MainActivity's create button opens: an album grid, then that
 * album's photos, a strip of picks, and a Next that hands the copies to the editor. Setup writes
 * three photos into two folders, with modification times chosen so that b.jpg is the newest in
 * Camera. The grid is read through the static GalleryFragment.gridView, and the picked copies
 * through the static GalleryFragment.savedPaths. A tap can swap the grid's contents between albums
 * and photos, so each tap waits for the grid to be laid out again.
 */
package nextgen.royalty.mirrorphotovideomaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import nextgen.royalty.mirrorphotovideomaker.activity.EditImageActivity;
import nextgen.royalty.mirrorphotovideomaker.activity.MainActivity;
import unnamed.GalleryFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryFragmentTest extends AppTestCase {

    private MainActivity home;
    private GridView grid;

    @Before
    public void openPicker() throws Exception {
        // a.jpg and c.jpg get an old time of 1_000_000_000_000 ms, while b.jpg keeps the time it
        // was written, so it is the newest photo in Camera.
        photo("DCIM/Camera", "a.jpg", Color.RED, 64, 48).setLastModified(1_000_000_000_000L);
        photo("DCIM/Camera", "b.jpg", Color.BLUE, 64, 48);
        // c.jpg is portrait, 48 by 64, unlike the two 64 by 48 Camera photos.
        photo("Pictures/Trip", "c.jpg", Color.GREEN, 48, 64).setLastModified(1_000_000_000_000L);
        open();
    }

    private void open() {
        // gridView is static, so it is cleared first; otherwise the wait below could succeed on a
        // grid left over from an earlier activity.
        GalleryFragment.gridView = null;
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_create).performClick();
        // Waits until the create button has brought up the album grid with at least one row.
        idleUntil(() -> GalleryFragment.gridView != null && GalleryFragment.gridView.getChildCount() > 0);
        grid = GalleryFragment.gridView;
    }

    private void tap(int position) {
        // Passes the child at that position as the view, and the position doubles as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idleUntil(() -> grid.getChildCount() > position);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void picksTwoPhotosOfAnAlbumAndHandsTheirCopiesToTheEditor() {
        // Two albums, Camera and Trip, with Camera at index 0.
        assertEquals(2, grid.getAdapter().getCount());
        int camera = 0;
        assertEquals("Camera", text(grid.getChildAt(camera), R.id.textView_path));
        assertEquals("2", text(grid.getChildAt(camera), R.id.textViewCount));
        // The album's cover is its newest photo, b.jpg, blue on the right.
        ImageView cover = grid.getChildAt(camera).findViewById(R.id.imageView);
        // Only a landscape 64-wide photo gives a bitmap wider than 48, so this rules out c.jpg's
        // 48-wide size before the colour is sampled.
        idleUntil(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() > 48);
        Bitmap thumbnail = ((BitmapDrawable) cover.getDrawable()).getBitmap();
        EditImageActivityTest.assertColor(Color.BLUE, EditImageActivityTest.pixel(thumbnail, .9f, .5f));

        // The first tap opens Camera; the taps on photos 1, 0 and 1 that follow make three picks,
        // with photo 1 picked twice.
        tap(camera);
        assertEquals("Camera", text(home.getWindow().getDecorView(), R.id.textView_header));
        tap(1);
        tap(0);
        tap(1);
        assertEquals("3 / Next", text(home.getWindow().getDecorView(), R.id.button_footer_count));
        // The badge on photo 1 counts its two picks.
        assertEquals("2", text(grid.getChildAt(1), R.id.textViewSelectedItemCount));
        // Each pick is one 72dp square tile in the strip, whatever the thumbnail's size.
        LinearLayout strip = home.findViewById(R.id.selected_image_linear);
        // 72dp converted to pixels at the display density and rounded.
        int tile = Math.round(72 * home.getResources().getDisplayMetrics().density);
        idleUntil(() -> strip.getChildAt(2).getWidth() > 0);
        for (int i = 0; i < 3; i++) {
            assertEquals(tile, strip.getChildAt(i).getWidth());
            assertEquals(tile, strip.getChildAt(i).getHeight());
        }
        // Every pick has its own copy written as a file.
        for (String path : GalleryFragment.savedPaths) assertTrue(path, new File(path).isFile());

        home.findViewById(R.id.layNext).performClick();
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), editor.getComponent().getClassName());
        ArrayList<?> paths = (ArrayList<?>) editor.getSerializableExtra("photo_id_list");
        // The editor gets the same list as savedPaths, in pick order; photo 1's two picks, first
        // and third, share one copy path.
        assertEquals(GalleryFragment.savedPaths, paths);
        assertEquals(3, paths.size());
        assertEquals(paths.get(0), paths.get(2));
        // Handing over the picks also finishes the picker.
        assertTrue(home.isFinishing());
    }

    @Test
    public void aPhotoTurnedByItsExifIsPickedUpright() throws Exception {
        File portrait = photo("Pictures/Portrait", "p.jpg", Color.RED, 64, 48);
        ExifInterface exif = new ExifInterface(portrait.getPath());
        // setAttribute takes strings, so the orientation constant is turned into text.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        // The newest photo, so that its album is always the first.
        portrait.setLastModified(System.currentTimeMillis() + 60_000);
        open();
        assertEquals("Portrait", text(grid.getChildAt(0), R.id.textView_path));
        // The first tap opens Portrait, and the second picks its only photo.
        tap(0);
        tap(0);
        Bitmap copy = BitmapFactory.decodeFile(GalleryFragment.savedPaths.get(0));
        // The photo is stored 64 by 48 and turned 90 degrees by EXIF, so an upright copy is taller
        // than wide; the message shows the size on failure.
        assertTrue(copy.getWidth() + "x" + copy.getHeight(), copy.getHeight() > copy.getWidth());
    }

    @Test
    public void nextWithNothingPickedAsksForOnePhoto() {
        home.findViewById(R.id.layNext).performClick();
        // With nothing picked, Next shows a toast and starts no activity.
        assertEquals(home.getString(R.string.gallery_select_one), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void deletingAPickTakesItOutOfStripCounterAndFiles() {
        // Opens Camera, then picks photo 0, photo 1 and photo 0 again, so savedPaths reads [twice,
        // once, twice].
        tap(0);
        tap(0);
        tap(1);
        tap(0);
        LinearLayout strip = home.findViewById(R.id.selected_image_linear);
        String twice = GalleryFragment.savedPaths.get(0), once = GalleryFragment.savedPaths.get(1);
        // Deletes strip tile 1, the only pick of photo 1.
        strip.getChildAt(1).findViewById(R.id.imageView_delete).performClick();
        assertEquals(2, strip.getChildCount());
        assertEquals("2 / Next", text(home.getWindow().getDecorView(), R.id.button_footer_count));
        assertEquals(Arrays.asList(twice, twice), GalleryFragment.savedPaths);
        // A copy with no pick left is deleted, and its badge is hidden as INVISIBLE, not GONE.
        assertFalse(new File(once).exists());
        assertEquals(View.INVISIBLE, grid.getChildAt(1).findViewById(R.id.textViewSelectedItemCount).getVisibility());
        // A photo picked twice keeps its copy while one of its picks is left.
        strip.getChildAt(0).findViewById(R.id.imageView_delete).performClick();
        assertEquals(Arrays.asList(twice), GalleryFragment.savedPaths);
        assertTrue(new File(twice).isFile());
        assertEquals("1", text(grid.getChildAt(0), R.id.textViewSelectedItemCount));
    }

    @Test
    public void backInsideAnAlbumReturnsToTheAlbumsAndThenHome() {
        tap(0);
        // The first back leaves the album for the album list; the second finishes the activity and
        // starts a new MainActivity.
        home.findViewById(R.id.back).performClick();
        assertEquals(home.getString(R.string.gallery_select_an_album), text(home.getWindow().getDecorView(), R.id.textView_header));
        assertEquals(2, grid.getAdapter().getCount());
        home.findViewById(R.id.back).performClick();
        assertTrue(home.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
