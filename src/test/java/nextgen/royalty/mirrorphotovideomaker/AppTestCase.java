package nextgen.royalty.mirrorphotovideomaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.android.providers.media.MediaProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric with the media-store stand-in registered, as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void registerMediaStore() {
        // Registered before each test under the authority "media".
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Robolectric's player knows only what it is told: a file is told its real length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Reads Robolectric's private field "dataSource" by reflection; the URI's path is the
            // file ffprobe measures.
            String uri = ReflectionHelpers.getField(source, "dataSource");
            return new ShadowMediaPlayer.MediaInfo((int) length(new File(Uri.parse(uri).getPath())), 0);
        });
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, letting worker threads finish meanwhile. */
    public static void idleUntil(BooleanSupplier condition) {
        // Gives up after 60 s. Each pass runs queued main-thread work, checks, then sleeps 20 ms
        // so worker threads can post.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Checked after the condition, so a condition that holds on the last pass still
            // passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Writes a JPEG photo of one colour, its left half marked in another, under external storage. */
    public static File photo(String folder, String name, int color, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        // The white left half lets tests tell which half of the photo a mirror shows.
        new Canvas(bitmap).drawRect(0, 0, width / 2f, height, white);
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 shifts colours slightly, hence the tolerance in near().
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The file's length in milliseconds, measured by ffprobe. */
    public static long length(File file) {
        // ffprobe gives seconds; for example "6.016000" becomes 6016.
        return Math.round(Double.parseDouble(probe(file, "format=duration")) * 1000);
    }

    /** Tells Robolectric's media retriever what a phone would: the file's length. */
    public static long register(File file) {
        long millis = length(file);
        // Robolectric's retriever returns only metadata registered for that exact path.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        return millis;
    }

    /** Tells Robolectric's media retriever the video's first frame, which a phone gives as its cover. */
    public static void registerCover(File video) throws Exception {
        File frame = File.createTempFile("cover", ".png");
        // -y is needed because createTempFile has already made the empty file, which ffmpeg would
        // otherwise not overwrite.
        run("ffmpeg", "-v", "error", "-y", "-i", video.getPath(), "-frames:v", "1", frame.getPath());
        // Stored as the frame at time 0, which getFrameAtTime(0) asks for.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, BitmapFactory.decodeFile(frame.getPath()));
        frame.delete();
    }

    /** ffprobe's report on a file, such as format=duration or stream=codec_type, a value a line. */
    public static String probe(File file, String entries) {
        try {
            // nw=1:nk=1 drops section wrappers and keys, leaving bare values one per line.
            return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", file.getPath());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static String run(String... command) throws Exception {
        // Error output is merged in, so failures are returned as text and cannot fill an unread
        // pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) out.append(line).append('\n');
        }
        // The exit code is not checked; a failed command shows only in the returned text.
        process.waitFor();
        return out.toString().trim();
    }

    /** Draws the view as the screen shows it. */
    public static Bitmap draw(View view) {
        // The view needs a positive size, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
