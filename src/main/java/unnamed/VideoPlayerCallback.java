/*
 * Declares the events an EasyVideoPlayer reports to its listener, covering preparation, buffering,
 * errors, completion, retry and submit actions, and the starting, pausing and resetting of
 * playback.
 */
package unnamed;

import android.net.Uri;

import nextgen.royalty.mirrorphotovideomaker.videoplayer.EasyVideoPlayer;

public interface VideoPlayerCallback {
    void onPreparing(EasyVideoPlayer player);
    void onPrepared(EasyVideoPlayer player, Uri source);
    void onBuffering(int percent);
    void onError(EasyVideoPlayer player, Exception e);
    void onCompletion(EasyVideoPlayer player);
    void onRetry(EasyVideoPlayer player, Uri source);
    void onSubmit(EasyVideoPlayer player);

    void onStarted(EasyVideoPlayer player);
    void onPaused(EasyVideoPlayer player);
    void onReset(EasyVideoPlayer player);
}
