package com.jtv.player;

import android.view.SurfaceView;

/**
 * Minimal video player abstraction used by the player screen. Implementations report their
 * playback state through {@link Listener#onPlayerStateChanged(int)} using the STATE_* constants.
 */
public interface Player {

    /** Nothing loaded, or stopped. */
    int STATE_IDLE = 1;
    /** Media is loading; playback cannot start yet. */
    int STATE_BUFFERING = 2;
    /** Ready to play; duration is known (0 for live streams). */
    int STATE_READY = 3;
    /** Playback reached the end of the media. */
    int STATE_ENDED = 4;

    /** Creates the underlying player. Must be called first. */
    void initialize();

    /** Renders video into the given view. */
    void setSurfaceView(SurfaceView surfaceView);

    void setListener(Listener listener);

    /** Starts loading {@code url}; playback begins once ready if {@link #setPlaying(boolean)} was true. */
    void setDataSource(String url);

    /** Requests playback ({@code true}) or pause ({@code false}). */
    void setPlaying(boolean playing);

    /** Volume from 0 (silent) to 1 (full). */
    void setVolume(float volume);

    boolean isPlaying();

    void seekTo(long ms);

    /** Duration in ms, or 0 while unknown. */
    long getDuration();

    /** Playback position in ms. */
    long getCurrentPosition();

    void stop();

    /** Frees the underlying player; safe to call more than once. */
    void release();

    /** Receives state changes, video size and errors. */
    interface Listener {
        void onPlayerStateChanged(int state);

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

        void onError(Exception e);
    }
}
