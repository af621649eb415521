/*
 * Video player view that builds its own children in code. A TextureView fills the frame, and a
 * translucent bar at the bottom holds a timeline (position label, seek bar, length label) and
 * three buttons. The MediaPlayer draws onto the texture's surface once that surface exists.
 * setSource prepares asynchronously, and onPrepared sets the prepared flag that gates play, seek
 * and progress updates. A callback must be set before setSource, because every event calls it
 * without a null check.
 */
package nextgen.royalty.mirrorphotovideomaker.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

import unnamed.UiUtils;
import unnamed.VideoPlayerCallback;

/**
 * Plays a video with Android's MediaPlayer, with play/pause, a seek bar, position and length
 * labels, and retry and submit actions; each event goes to the VideoPlayerCallback.
 */
public class EasyVideoPlayer extends FrameLayout implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        TextureView.SurfaceTextureListener, SeekBar.OnSeekBarChangeListener {

    /**
     * One MediaPlayer per view, reused across sources through reset; after release it cannot be
     * used again.
     */
    private final MediaPlayer player = new MediaPlayer();
    private final Button playPause, retry, submit;
    private final SeekBar seeker;
    private final TextView position, length;
    private VideoPlayerCallback callback;
    private Uri source;
    /**
     * True only between onPrepared and the next reset or release.
     */
    private boolean prepared;

    /**
     * Reschedules itself every 100 ms only while playing. A pause ends the chain, and start posts
     * it again.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (!prepared) return;
            position.setText(UiUtils.formatTime(player.getCurrentPosition(), false));
            seeker.setProgress(player.getCurrentPosition());
            if (player.isPlaying()) postDelayed(this, 100);
        }
    };

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        TextureView texture = new TextureView(context);
        texture.setSurfaceTextureListener(this);
        // Added first so the controls added later draw above the video.
        addView(texture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        LinearLayout controls = new LinearLayout(context);
        controls.setOrientation(LinearLayout.VERTICAL);
        // ARGB colour: black with alpha 0x99, so the video shows through the bar.
        controls.setBackgroundColor(0x99000000);
        LinearLayout timeline = new LinearLayout(context), buttons = new LinearLayout(context);
        timeline.setGravity(Gravity.CENTER_VERTICAL);
        position = label(timeline);
        seeker = new SeekBar(context);
        seeker.setOnSeekBarChangeListener(this);
        // Zero width with weight 1 lets the seek bar take all the space between the two labels.
        timeline.addView(seeker, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        length = label(timeline);
        playPause = button(buttons, "Play");
        retry = button(buttons, "Music");
        submit = button(buttons, "Save");
        controls.addView(timeline);
        controls.addView(buttons);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        player.setOnPreparedListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    /**
     * Equal weights split the row evenly among the three buttons.
     */
    private Button button(LinearLayout controls, String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(this);
        controls.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private TextView label(LinearLayout controls) {
        TextView label = new TextView(getContext());
        label.setTextColor(Color.WHITE);
        label.setPadding(16, 0, 16, 0);
        label.setText(UiUtils.formatTime(0, false));
        controls.addView(label);
        return label;
    }

    public void setCallback(VideoPlayerCallback callback) {
        this.callback = callback;
    }

    /** Plays this source from now on; one already loaded is reset first. */
    public void setSource(Uri source) {
        // MediaPlayer accepts setDataSource only in its idle state. A brand-new player is idle,
        // and reset returns a used one to idle.
        if (this.source != null) reset();
        this.source = source;
        callback.onPreparing(this);
        try {
            player.setDataSource(getContext(), source);
            // Returns at once; onPrepared arrives later, and until then play and seeking are
            // ignored.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            callback.onError(this, e);
        }
    }

    public void start() {
        player.start();
        playPause.setText("Pause");
        callback.onStarted(this);
        // Restarts the progress loop, which pause stopped.
        post(progress);
    }

    public void pause() {
        player.pause();
        playPause.setText("Play");
        callback.onPaused(this);
    }

    public void reset() {
        // Cleared before the reset so any pending progress tick returns without touching the
        // player.
        prepared = false;
        player.reset();
        playPause.setText("Play");
        callback.onReset(this);
    }

    public void release() {
        prepared = false;
        player.release();
    }

    @Override
    public void onClick(View view) {
        if (view == playPause) {
            // Taps before preparation finishes are ignored.
            if (!prepared) return;
            if (player.isPlaying()) pause();
            else start();
        } else if (view == retry) {
            callback.onRetry(this, source);
        } else if (view == submit) {
            callback.onSubmit(this);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        // The seek bar counts in milliseconds, so its progress is the play position. A 12000 ms
        // video gives max 12000, and dragging to 6000 seeks to 6 s.
        seeker.setMax(mediaPlayer.getDuration());
        seeker.setProgress(0);
        position.setText(UiUtils.formatTime(0, false));
        length.setText(UiUtils.formatTime(mediaPlayer.getDuration(), false));
        callback.onPrepared(this, source);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        callback.onBuffering(percent);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        playPause.setText("Play");
        // The loop stops once playback ends, so one last run shows the final position.
        progress.run();
        callback.onCompletion(this);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        callback.onError(this, new Exception("Playback error " + what + " (" + extra + ")"));
        // Returning true marks the error handled, which keeps MediaPlayer from also calling
        // onCompletion.
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        // fromUser excludes the progress loop's own setProgress calls, so those do not trigger
        // seeks.
        if (fromUser && prepared) {
            player.seekTo(value);
            position.setText(UiUtils.formatTime(value, false));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // From here on the player renders into the texture.
        player.setSurface(new Surface(surfaceTexture));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        player.setSurface(null);
        // True lets the system release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
