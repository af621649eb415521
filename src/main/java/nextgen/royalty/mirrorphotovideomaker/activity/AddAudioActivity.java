/*
 * Builds a video from the numbered JPEGs in the Input folder as soon as the screen opens. Every
 * later edit runs on the latest successful output, so edits stack: a border pick runs an overlay,
 * and a track picked from the audio list (reached through the player's Music button) runs a merge.
 * runCommand is the single path for all three commands; it swaps in the new file only on success.
 * Until the first command succeeds, videoPath is null, and borders, tracks and saving are ignored.
 */
package nextgen.royalty.mirrorphotovideomaker.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import nextgen.royalty.mirrorphotovideomaker.R;
import nextgen.royalty.mirrorphotovideomaker.videoplayer.EasyVideoPlayer;
import unnamed.AudioItem;
import unnamed.BackgroundTask;
import unnamed.BorderAdapter;
import unnamed.FfmpegCommands;
import unnamed.ImageUtils;
import unnamed.MultiTaskRunner;
import unnamed.StorageUtils;
import unnamed.VideoItem;
import unnamed.VideoPlayerCallback;

/**
 * Makes the video from the saved photos, then lets the user add a track, lay a border over it and
 * save it to the Video folder. Each step is an FFmpeg command run off the main thread whose output
 * becomes the video shown.
 */
public class AddAudioActivity extends BaseActivity implements VideoPlayerCallback {

    /**
     * Request code sent with the audio list; onActivityResult drops results that carry any other
     * code.
     */
    private static final int PICK_AUDIO = 1;

    /** The video's and the track's lengths in milliseconds, read by the merge command. */
    public static long videoDuration, audioDuration;

    private EasyVideoPlayer player;
    private String videoPath;
    /**
     * Added to each output name so two commands started in the same millisecond still get
     * different files.
     */
    private int step = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_audio);
        player = findViewById(R.id.player);
        player.setCallback(this);
        setupBorderList();
        String output = nextOutput();
        // The pattern reads files named by number (0.jpg, 1.jpg, …) from the Input folder; on
        // success the output becomes videoPath.
        runCommand(FfmpegCommands.buildImageSequenceCommand(0, StorageUtils.getInputDir() + "/%d.jpg", output), output);
    }

    private void setupBorderList() {
        // List position i holds the drawable named border_(i+1), so position 0 shows border_1 and
        // position 33 shows border_34. getIdentifier yields 0 for a name with no drawable.
        final int[] borders = new int[34];
        for (int i = 0; i < borders.length; i++) {
            borders[i] = getResources().getIdentifier("border_" + (i + 1), "drawable", getPackageName());
        }
        RecyclerView list = findViewById(R.id.recyclerView_video_border);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new BorderAdapter(borders, new BorderAdapter.OnBorderSelectedListener() {
            @Override
            public void onPositionClicked(int position) {
                addBorder(borders[position]);
            }
        }, 0, getResources().getColor(R.color.main), false, true));
    }

    /** A new file in the Temp folder for each command, so no command overwrites its input. */
    private String nextOutput() {
        // Post-increment: the first call uses suffix _0 and the next _1, whatever the clock reads.
        return StorageUtils.getTempDir() + "/video_" + System.currentTimeMillis() + "_" + (step++) + ".mp4";
    }

    private void addBorder(int borderRes) {
        if (videoPath == null) return;
        // The border is scaled to 480×480 and written to the fixed BORDER_VIDEO_PATH before the
        // overlay command is built, so each pick overwrites the previous border image.
        ImageUtils.saveBitmapToFile(ImageUtils.scaleBitmap(
                BitmapFactory.decodeResource(getResources(), borderRes), 480, 480), FfmpegCommands.BORDER_VIDEO_PATH);
        String output = nextOutput();
        runCommand(FfmpegCommands.buildOverlayCommand(videoPath, output), output);
    }

    /** Runs the command on the task runner's worker thread with the progress dialog showing. */
    private void runCommand(final String[] command, final String output) {
        showProgress();
        // A new runner for each command, kept in the inherited taskRunner field.
        taskRunner = new MultiTaskRunner();
        taskRunner.execute(new BackgroundTask(null) {
            // Set on the worker thread by doInBackground and read on the main thread in
            // onPostExecute.
            int result;

            @Override
            public void doInBackground() {
                result = FFmpeg.execute(command);
            }

            @Override
            public void onPostExecute() {
                hideProgress();
                // On failure videoPath keeps the previous file, which stays on screen and remains
                // the input for the next edit.
                if (result == FFmpeg.RETURN_CODE_SUCCESS) {
                    videoPath = output;
                    player.setSource(Uri.fromFile(new File(output)));
                } else {
                    Toast.makeText(AddAudioActivity.this, "Could not make the video", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skips other requests, a cancelled pick, and the case where no video exists yet to merge
        // with.
        if (requestCode != PICK_AUDIO || resultCode != RESULT_OK || data == null || videoPath == null) return;
        AudioItem audio = (AudioItem) data.getSerializableExtra("audio_select");
        // Both lengths must be set before the merge command is built.
        videoDuration = VideoItem.readDuration(videoPath);
        audioDuration = VideoItem.readDuration(audio.getPath());
        String output = nextOutput();
        runCommand(FfmpegCommands.buildMergeAudioCommand(videoPath, audio.getPath(), output), output);
    }

    @Override
    public void onRetry(EasyVideoPlayer player, Uri source) {
        // The player's retry button is the one labelled Music, so this opens the track list.
        startActivityForResult(new Intent(this, AudioListActivity.class), PICK_AUDIO);
    }

    /** Copies the video shown into the Video folder under a new name and returns home. */
    @Override
    public void onSubmit(EasyVideoPlayer player) {
        if (videoPath == null) return;
        // A timestamped name keeps earlier saves. If the file already exists, Files.copy throws an
        // IOException, which the catch reports.
        File saved = new File(StorageUtils.getVideoDir(), "video_" + System.currentTimeMillis() + ".mp4");
        try {
            Files.copy(new File(videoPath).toPath(), saved.toPath());
        } catch (IOException ex) {
            Toast.makeText(this, "Could not save the video", Toast.LENGTH_SHORT).show();
            return;
        }
        scanMediaFile(saved.getPath());
        Intent home = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from home cannot return to this
        // editor.
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(home);
        finish();
    }

    @Override
    public void onError(EasyVideoPlayer player, Exception error) {
        Toast.makeText(this, "Cannot play the video", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {
    }

    @Override
    public void onPrepared(EasyVideoPlayer player, Uri source) {
    }

    @Override
    public void onBuffering(int percent) {
    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {
    }

    @Override
    public void onStarted(EasyVideoPlayer player) {
    }

    @Override
    public void onPaused(EasyVideoPlayer player) {
    }

    @Override
    public void onReset(EasyVideoPlayer player) {
    }

    @Override
    protected void onDestroy() {
        // Frees the MediaPlayer before the activity is torn down; the player cannot be used after
        // this.
        player.release();
        super.onDestroy();
    }
}
