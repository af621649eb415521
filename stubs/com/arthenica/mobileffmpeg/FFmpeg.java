// Stand-in for an Android FFmpeg library, which no registry serves: it runs the machine's ffmpeg
// (Debian's package) with exactly the given arguments, with no standard input.
package com.arthenica.mobileffmpeg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    public static final int RETURN_CODE_SUCCESS = 0;

    /** Runs ffmpeg and returns its exit code; one that cannot be started returns 255. */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        try {
            // Runs a separate process, unlike mobile-ffmpeg, which runs in-process.
            Process process = new ProcessBuilder(command)
                    .redirectInput(new File("/dev/null"))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            return process.waitFor();
        } catch (Exception e) {
            return 255;
        }
    }
}
