/*
 * Drives the add-audio screen end to end under Robolectric with real files made by ffmpeg and
 * measured by ffprobe. Helpers write photos and tones to external storage and open the activity.
 * They wait for each new video in the Temp folder and route a chosen track back through
 * AudioListActivity as an activity result. Static fields read by the app,
 * EditImageActivity.selectedDuration and AddAudioActivity.videoDuration/audioDuration, are set
 * before the activity or command reads them. The tests cover making, merging, bordering and saving
 * a video, the -shortest rule, the failure toast, and the audio list's result and banner.
 */
package nextgen.royalty.mirrorphotovideomaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import nextgen.royalty.mirrorphotovideomaker.activity.AddAudioActivity;
import nextgen.royalty.mirrorphotovideomaker.activity.AudioListActivity;
import nextgen.royalty.mirrorphotovideomaker.activity.EditImageActivity;
import nextgen.royalty.mirrorphotovideomaker.activity.MainActivity;
import unnamed.AudioItem;
import unnamed.FfmpegCommands;
import unnamed.StorageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddAudioActivityTest extends AppTestCase {

    /** A tone of the given length in seconds, as a track of the phone's music. */
    static File song(String name, int seconds) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
        file.getParentFile().mkdirs();
        // Generates a 440 Hz sine of the given seconds; ffmpeg picks the output format from the
        // file name's extension.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, file.getPath());
        // Registering puts the measured length into Robolectric's retriever, so the app reads the
        // track's duration as it would on a device.
        register(file);
        return file;
    }

    /** The newest video in the Temp folder once no command is running, that is, the one shown. */
    static File shownVideo(AddAudioActivity activity, File previous) {
        // Done once a progress dialog exists and is hidden and the newest Temp file differs from
        // previous; a null previous accepts any file.
        idleUntil(() -> {
            Dialog progress = ShadowDialog.getLatestDialog();
            File newest = newest();
            return progress != null && !progress.isShowing() && newest != null && !newest.equals(previous);
        });
        return newest();
    }

    static File newest() {
        File[] files = new File(StorageUtils.getTempDir()).listFiles();
        // Files are ordered by name, not by time, so the last name in that order counts as newest.
        Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
        return files.length == 0 ? null : files[files.length - 1];
    }

    /**
     * Depth-first search through the view tree; it returns the first TextView whose text equals
     * the given text, or null.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Photos as the editor saves them for a new creation started from home, with an older one's left. */
    static AddAudioActivity makeVideo(int photos, int seconds) throws Exception {
        // Four grey photos stand for an earlier creation's leftovers in the Input folder.
        for (int i = 0; i < 4; i++) photo("MirrorMovieMaker/Input", i + ".jpg", Color.GRAY, 96, 96);
        Robolectric.buildActivity(MainActivity.class).setup().get().onSelected(new long[0], new int[0], false);
        // Red photos overwrite names from 0.jpg upward; with photos 0 none are written, which
        // aFailingCommandTellsTheUser expects to make the command fail.
        for (int i = 0; i < photos; i++) photo("MirrorMovieMaker/Input", i + ".jpg", Color.RED, 96, 96);
        // Static, so it must be set before the activity is built; it is the seconds per photo, so
        // 3 photos at 2 s give the 6000 ms checked below.
        EditImageActivity.selectedDuration = seconds;
        return Robolectric.buildActivity(AddAudioActivity.class).setup().get();
    }

    /** Taps Music, picks the track in the audio list, and hands the result back. */
    static void addTrack(AddAudioActivity activity, File track) {
        withText(activity.getWindow().getDecorView(), "Music").performClick();
        // The Music tap must start AudioListActivity for a result; the captured request is then
        // replayed into a real list activity.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AudioListActivity.class.getName(), request.intent.getComponent().getClassName());
        AudioListActivity list = Robolectric.buildActivity(AudioListActivity.class, request.intent).setup().get();
        ListView rows = list.findViewById(R.id.PhoneMusicList);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((AudioItem) rows.getAdapter().getItem(i)).getPath().equals(track.getPath())) {
                rows.getAdapter().getView(i, null, rows).performClick();
            }
        }
        // Hands the list's result code and intent back to the activity as the framework would
        // after the list finishes.
        shadowOf(activity).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    @Test
    public void makesTheVideoAddsATrackABorderAndSavesIt() throws Exception {
        File track = song("long.mp3", 10);
        AddAudioActivity activity = makeVideo(3, 2);
        File video = shownVideo(activity, null);
        // 3 photos × 2 s = 6000 ms, allowing 200 ms for encoding.
        assertEquals(6000, length(video), 200);
        assertEquals("video", probe(video, "stream=codec_type"));
        // Registered so the activity's later duration reads get the real length.
        register(video);

        addTrack(activity, track);
        File merged = shownVideo(activity, video);
        assertEquals("video\naudio", probe(merged, "stream=codec_type"));
        // The 10 s track is longer than the 6 s video, so the merge ends at the video's end; see
        // the -shortest test below.
        assertEquals(6000, length(merged), 300);

        RecyclerView borders = activity.findViewById(R.id.recyclerView_video_border);
        // The border file's folder is created before the tap so the border image can be written
        // there.
        new File(FfmpegCommands.BORDER_VIDEO_PATH).getParentFile().mkdirs();
        borders.findViewHolderForAdapterPosition(0).itemView.performClick();
        File bordered = shownVideo(activity, merged);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // With inJustDecodeBounds only the dimensions are read, enough to check the border image
        // is 480×480.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(FfmpegCommands.BORDER_VIDEO_PATH, size);
        assertEquals(480, size.outWidth);
        assertEquals(480, size.outHeight);
        assertEquals("video\naudio", probe(bordered, "stream=codec_type"));
        // A different size shows the bordered video was encoded anew, not copied.
        assertNotEquals(probe(merged, "format=size"), probe(bordered, "format=size"));

        withText(activity.getWindow().getDecorView(), "Save").performClick();
        File[] saved = new File(StorageUtils.getVideoDir()).listFiles();
        assertEquals(1, saved.length);
        // The saved file matches the last shown video byte for byte in length.
        assertEquals(bordered.length(), saved[0].length());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        MainActivity listed = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertEquals(1, ((ListView) listed.findViewById(R.id.video_list)).getAdapter().getCount());
    }

    @Test
    public void theMergeEndsAtTheVideosEndOnlyWhenTheTrackIsLonger() {
        // These static fields are what buildMergeAudioCommand compares: a 10000 ms track against a
        // 4000 ms video adds -shortest, and 3000 ms does not.
        AddAudioActivity.videoDuration = 4000;
        AddAudioActivity.audioDuration = 10000;
        assertTrue(Arrays.asList(FfmpegCommands.buildMergeAudioCommand("v.mp4", "a.mp3", "o.mp4")).contains("-shortest"));
        AddAudioActivity.audioDuration = 3000;
        assertFalse(Arrays.asList(FfmpegCommands.buildMergeAudioCommand("v.mp4", "a.mp3", "o.mp4")).contains("-shortest"));
    }

    @Test
    public void aShortTrackLeavesTheVideoItsLength() throws Exception {
        File track = song("short.mp3", 1);
        AddAudioActivity activity = makeVideo(3, 3);
        File video = shownVideo(activity, null);
        register(video);
        addTrack(activity, track);
        File merged = shownVideo(activity, video);
        // 3 photos × 3 s = 9000 ms; the 1 s track does not cut the video short.
        assertEquals(9000, length(merged), 300);
    }

    @Test
    public void aFailingCommandTellsTheUser() throws Exception {
        AddAudioActivity activity = makeVideo(0, 2);
        idleUntil(() -> "Could not make the video".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, no partial file may be left in Temp.
        assertEquals(0, new File(StorageUtils.getTempDir()).listFiles().length);
    }

    @Test
    public void audioListReturnsTheTappedTrackAndItsBackRowNoneWithABannerOnlyOnline() throws Exception {
        File track = song("tune.mp3", 1);
        Activity list = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.PhoneMusicList);
        // Only the tone just written is found, so the list has exactly one row.
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("tune.mp3", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        row.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The chosen track comes back as an AudioItem under the "audio_select" extra.
        assertEquals(track.getPath(), ((AudioItem) shadowOf(list).getResultIntent().getSerializableExtra("audio_select")).getPath());

        // Robolectric reports a connected network by default, so the banner area shows an ad view.
        assertEquals(View.VISIBLE, list.findViewById(R.id.bannerLayout).getVisibility());
        assertTrue(((ViewGroup) list.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);

        // Offline, the banner area is hidden.
        shadowOf((ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The network is read when the activity is set up, so a new one is built after going
        // offline; isConnected is then false and the banner is GONE.
        Activity other = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        assertEquals(View.GONE, other.findViewById(R.id.bannerLayout).getVisibility());
        other.findViewById(R.id.llBackMain).performClick();
        assertTrue(other.isFinishing());
        // The back row finishes the list without choosing, so the caller gets RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }
}
