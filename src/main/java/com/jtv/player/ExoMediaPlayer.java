package com.jtv.player;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.video.VideoSize;
import com.jtv.player.error.PlayerException;

/**
 * {@link Player} backed by ExoPlayer 2. The player runs on the looper of the given {@link Handler},
 * so it must be used from that thread. Playback states are forwarded (ExoPlayer uses the same 1..4
 * values), ready only once per data source as a prepared MediaPlayer would: ExoPlayer is ready
 * again after each seek or rebuffer. An HTTP error from the stream is reported with its response code.
 */
public class ExoMediaPlayer implements Player {

    private final Context context;
    private final Handler handler;
    private final boolean looping;
    private ExoPlayer player;
    private Listener listener;
    private boolean readyReported;

    private final com.google.android.exoplayer2.Player.Listener exoListener =
            new com.google.android.exoplayer2.Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == ExoPlayer.STATE_READY) {
                        if (readyReported) return;
                        readyReported = true;
                    }
                    if (listener != null) listener.onPlayerStateChanged(state);
                }

                @Override
                public void onVideoSizeChanged(VideoSize size) {
                    if (listener != null) {
                        listener.onVideoSizeChanged(size.width, size.height, size.pixelWidthHeightRatio);
                    }
                }

                @Override
                public void onPlayerError(PlaybackException e) {
                    if (listener != null) {
                        listener.onError(new PlayerException(errorCode(e), e.getMessage(), e));
                    }
                }
            };

    /** @param looping when true the media repeats instead of ending */
    public ExoMediaPlayer(Context context, Handler handler, boolean looping) {
        this.context = context;
        this.handler = handler;
        this.looping = looping;
    }

    @Override
    public void initialize() {
        player = new ExoPlayer.Builder(context).setLooper(handler.getLooper()).build();
        player.addListener(exoListener);
    }

    @Override
    public void setSurfaceView(SurfaceView surfaceView) {
        if (player != null) player.setVideoSurfaceView(surfaceView);
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setDataSource(String url) {
        if (player == null) return;
        player.setRepeatMode(looping ? ExoPlayer.REPEAT_MODE_ONE : ExoPlayer.REPEAT_MODE_OFF);
        readyReported = false;
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
    }

    @Override
    public void setPlaying(boolean playing) {
        if (player != null) player.setPlayWhenReady(playing);
    }

    @Override
    public void setVolume(float volume) {
        if (player != null) player.setVolume(volume);
    }

    /** True while playback is requested and the media has not ended (also while buffering). */
    @Override
    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady()
                && player.getPlaybackState() != ExoPlayer.STATE_ENDED;
    }

    @Override
    public void seekTo(long ms) {
        if (player != null) player.seekTo(ms);
    }

    @Override
    public long getDuration() {
        if (player == null) return 0;
        long duration = player.getDuration();
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    @Override
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public void stop() {
        if (player != null) player.stop();
    }

    @Override
    public void release() {
        if (player == null) return;
        player.removeListener(exoListener);
        player.release();
        player = null;
    }

    /** The HTTP response code when the cause chain holds one, else ExoPlayer's error code. */
    private static int errorCode(PlaybackException e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof HttpDataSource.InvalidResponseCodeException) {
                return ((HttpDataSource.InvalidResponseCodeException) t).responseCode;
            }
        }
        return e.errorCode;
    }
}
