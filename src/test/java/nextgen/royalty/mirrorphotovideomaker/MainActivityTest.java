/*
 * Checks the home screen's list of saved videos: its rows, sharing through a chooser and confirmed
 * deletion. Before each test, ffmpeg writes two solid-colour clips into the app's video directory,
 * and both are registered. Rows are built straight from the list's adapter, so the checks do not
 * depend on the list having been laid out.
 */
package nextgen.royalty.mirrorphotovideomaker;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;

import nextgen.royalty.mirrorphotovideomaker.activity.MainActivity;
import unnamed.StorageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    private File first, second;

    /** Two saved videos of 2 and 3 seconds; the phone makes a cover of the first only. */
    @Before
    public void saveVideos() throws Exception {
        // The app directories must exist before ffmpeg can write into the video directory.
        StorageUtils.createAppDirectories();
        first = new File(StorageUtils.getVideoDir(), "a.mp4");
        second = new File(StorageUtils.getVideoDir(), "b.mp4");
        // The lavfi colour source gives a solid red 32 by 32 clip lasting 2 s; the second clip is
        // blue and lasts 3 s.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=red:duration=2:size=32x32", first.getPath());
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=blue:duration=3:size=32x32", second.getPath());
        register(first);
        register(second);
        registerCover(first);
    }

    private View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row on every call.
        return list.getAdapter().getView(position, null, list);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void homeListsTheSavedVideosWithCoverNameAndLength() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(home.findViewById(R.id.btn_create).isShown());
        ListView list = home.findViewById(R.id.video_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("a.mp4", text(row(list, 0), R.id.tv_item_my_video_name));
        // Durations show as minutes and seconds, so 2 s reads "00:02".
        assertEquals("00:02", text(row(list, 0), R.id.tv_item_my_video_duration));
        assertEquals("b.mp4", text(row(list, 1), R.id.tv_item_my_video_name));
        assertEquals("00:03", text(row(list, 1), R.id.tv_item_my_video_duration));
        Bitmap cover = ((BitmapDrawable) ((ImageView) row(list, 0).findViewById(R.id.iv_item_my_video_cover)).getDrawable()).getBitmap();
        // The centre (16,16) of the 32 by 32 cover should be near opaque red, the first clip's
        // colour.
        assertTrue(EditImageActivityTest.near(0xFFFF0000, cover.getPixel(16, 16)));
    }

    @Test
    public void shareSendsTheVideoFileThroughAChooser() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Shares the second row, b.mp4.
        row(home.findViewById(R.id.video_list), 1).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The video goes out as a content URI, not a file path.
        assertEquals("content", stream.getScheme());
        // The receiving app reads the video through the URI.
        try (InputStream in = home.getContentResolver().openInputStream(stream)) {
            // Reading the whole stream yields exactly as many bytes as the file holds.
            assertEquals(second.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void deleteAsksFirstAndOnlyYesRemovesFileAndRow() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = home.findViewById(R.id.video_list);
        // The button named like opens the delete confirmation.
        row(list, 0).findViewById(R.id.like).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to delete?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the tasks the click posted before the file and the list are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // "No" keeps the file and both rows.
        assertTrue(first.exists());
        assertEquals(2, list.getAdapter().getCount());

        row(list, 0).findViewById(R.id.like).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.exists());
        assertEquals(1, list.getAdapter().getCount());
        // After "yes", the one row left is b.mp4.
        assertEquals("b.mp4", text(row(list, 0), R.id.tv_item_my_video_name));
    }
}
