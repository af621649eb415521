/*
 * Checks that EasyVideoPlayer reports each event to its VideoPlayerCallback, in order. The
 * recorder appends one label per callback. The test then drives a real 2 s clip through prepare,
 * playing to the end, playing again, pause, a buffering update, the Music and Save buttons, and a
 * missing source. Finally it compares the whole list at once.
 */
package nextgen.royalty.mirrorphotovideomaker;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nextgen.royalty.mirrorphotovideomaker.videoplayer.EasyVideoPlayer;
import unnamed.VideoPlayerCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class EasyVideoPlayerTest extends AppTestCase {

    private final List<String> events = new ArrayList<>();

    /**
     * Each callback appends one label, so the list's order is the order of the calls.
     */
    private final VideoPlayerCallback recorder = new VideoPlayerCallback() {
        public void onPreparing(EasyVideoPlayer player) { events.add("preparing"); }
        public void onPrepared(EasyVideoPlayer player, Uri source) { events.add("prepared"); }
        public void onBuffering(int percent) { events.add("buffering " + percent); }
        public void onError(EasyVideoPlayer player, Exception e) { events.add("error"); }
        public void onCompletion(EasyVideoPlayer player) { events.add("completion"); }
        public void onRetry(EasyVideoPlayer player, Uri source) { events.add("retry"); }
        public void onSubmit(EasyVideoPlayer player) { events.add("submit"); }
        public void onStarted(EasyVideoPlayer player) { events.add("started"); }
        public void onPaused(EasyVideoPlayer player) { events.add("paused"); }
        public void onReset(EasyVideoPlayer player) { events.add("reset"); }
    };

    @Test
    public void reportsEachEventAsItHappens() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        // 2 s of test pattern at 64×64 and 10 fps; AppTestCase tells Robolectric's player the real
        // length, so the duration label reads 00:02.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=2:size=64x64:rate=10", video.getPath());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EasyVideoPlayer player = new EasyVideoPlayer(host, null);
        host.setContentView(player);
        player.setCallback(recorder);

        player.setSource(Uri.fromFile(video));
        // Running the main looper lets preparation finish, giving preparing then prepared.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(AddAudioActivityTest.withText(player, "00:02"));
        AddAudioActivityTest.withText(player, "Play").performClick();
        // Three seconds outlast the 2 s clip, so playback reaches completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AddAudioActivityTest.withText(player, "Play").performClick();
        // Playing again gives a second started, after which the button reads Pause, and tapping it
        // gives paused.
        AddAudioActivityTest.withText(player, "Pause").performClick();
        // Called directly with a fresh MediaPlayer; the percent passes through unchanged as
        // "buffering 50".
        player.onBufferingUpdate(new MediaPlayer(), 50);
        // In the expected list the Music button reports retry and Save reports submit.
        AddAudioActivityTest.withText(player, "Music").performClick();
        AddAudioActivityTest.withText(player, "Save").performClick();
        // A new source resets the player and prepares again, and the missing file ends in error.
        player.setSource(Uri.fromFile(new File(video.getParent(), "missing.mp4")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("preparing", "prepared", "started", "completion", "started", "paused", "buffering 50",
                "retry", "submit", "reset", "preparing", "error"), events);
    }
}
