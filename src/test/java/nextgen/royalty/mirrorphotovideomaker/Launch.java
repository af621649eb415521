/*
 * Used by hand as the start of the app, it fills storage only when -Dphone is given and always
 * ends by writing a PNG of the home screen.
 */
package nextgen.royalty.mirrorphotovideomaker;

import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import nextgen.royalty.mirrorphotovideomaker.activity.MainActivity;

/**
 * The start (see README): copies the folder named by -Dphone into the emulated external storage,
 * as the photos and music of a phone, starts MainActivity and saves a picture of its window.
 */
public class Launch extends AppTestCase {

    @Test
    public void start() throws Exception {
        String phone = System.getProperty("phone");
        // Without -Dphone, external storage is left untouched.
        if (phone != null) {
            Path from = Paths.get(phone).toAbsolutePath();
            Path to = Environment.getExternalStorageDirectory().toPath();
            // Closing the walk releases its directory handles; since the walk lists a directory
            // before its contents, folders exist before files are copied into them.
            try (Stream<Path> files = Files.walk(from)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    // The root itself maps to an empty relative path, which resolves to the
                    // storage directory.
                    Path target = to.resolve(from.relativize(file).toString());
                    if (Files.isDirectory(file)) {
                        Files.createDirectories(target);
                    } else {
                        // With no copy options, an existing target throws
                        // FileAlreadyExistsException.
                        Files.copy(file, target);
                        // Audio and video files are registered by their path, and mp4 files also
                        // get a registered cover.
                        if (file.toString().matches("(?i).*\\.(mp3|m4a|aac|wav|ogg|mp4)")) register(target.toFile());
                        if (file.toString().matches("(?i).*\\.mp4")) registerCover(target.toFile());
                    }
                }
            }
        }
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // Waits for layout, since drawing an unmeasured decor view would give an empty picture.
        idleUntil(() -> home.getWindow().getDecorView().getWidth() > 0);
        Bitmap screen = draw(home.getWindow().getDecorView());
        // -Dscreenshot overrides the default target/screen.png; a relative path is resolved
        // against the working directory.
        File picture = new File(System.getProperty("screenshot", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + picture);
    }
}
