/*
 * Drives a platform MediaPlayer through the Player interface and keeps its own flags, since
 * MediaPlayer throws IllegalStateException on calls made in the wrong state. setDataSource starts
 * asynchronous preparation and reports buffering. onPrepared reports ready and starts playback if
 * setPlaying(true) came earlier. stop and onError clear the flags, and release drops the player.
 * The video surface is attached whenever the holder has, or later gets, a valid surface, and
 * detached when that surface is destroyed.
 */
package com.jtv.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jtv.player.error.PlayerException;

import java.io.IOException;

/**
 * {@link Player} backed by the platform {@link MediaPlayer}. Calls that need a prepared player are
 * ignored (or return 0/false) until preparation finishes, and after {@link #release()}.
 */
public class NativePlayer implements Player, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnErrorListener, SurfaceHolder.Callback {

    private final Context context;
    private final boolean looping;
    private MediaPlayer mediaPlayer;
    private Listener listener;
    private SurfaceHolder surfaceHolder;
    /**
     * The last playback wish, kept so onPrepared can honour a play request made while loading.
     */
    private boolean playRequested;
    private boolean preparing;
    /**
     * Only true between onPrepared and the next stop, error or release; every call that needs a
     * prepared player checks it.
     */
    private boolean prepared;

    /** @param looping when true the media restarts at its end instead of ending */
    public NativePlayer(Context context, boolean looping) {
        this.context = context;
        this.looping = looping;
    }

    @Override
    public void initialize() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(looping);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    @Override
    public void setSurfaceView(SurfaceView surfaceView) {
        // Detaches from a previous view so its surface events no longer reach this player.
        if (surfaceHolder != null) surfaceHolder.removeCallback(this);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // addCallback does not replay surfaceCreated for a surface that already exists, so an
        // existing one is attached here directly.
        if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
            surfaceCreated(surfaceHolder);
        }
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setDataSource(String url) {
        if (mediaPlayer == null) return;
        try {
            // Any failure here, checked or runtime, goes to the listener instead of the caller,
            // and the flags stay as they were.
            mediaPlayer.setDataSource(context, Uri.parse(url));
            mediaPlayer.prepareAsync();
            preparing = true;
            // Buffering is reported at once because preparation continues in the background.
            notifyState(STATE_BUFFERING);
        } catch (IOException | RuntimeException e) {
            if (listener != null) listener.onError(e);
        }
    }

    @Override
    public void setPlaying(boolean playing) {
        playRequested = playing;
        // Before preparation only the wish is recorded.
        if (!prepared) return;
        // pause is valid only on a started player, so it is skipped unless the player is actually
        // playing.
        if (playing) mediaPlayer.start();
        else if (mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    @Override
    public void setVolume(float volume) {
        if (mediaPlayer != null) mediaPlayer.setVolume(volume, volume);
    }

    @Override
    public boolean isPlaying() {
        // While loading, a pending play request counts as playing, so controls show the playing
        // state before the media is ready.
        return prepared ? mediaPlayer.isPlaying() : playRequested && preparing;
    }

    @Override
    public void seekTo(long ms) {
        // MediaPlayer takes an int, so positions beyond Integer.MAX_VALUE ms wrap.
        if (prepared) mediaPlayer.seekTo((int) ms);
    }

    @Override
    public long getDuration() {
        // MediaPlayer returns -1 when no duration is known, as for live streams; clamping gives
        // the interface's 0.
        return prepared ? Math.max(0, mediaPlayer.getDuration()) : 0;
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void stop() {
        // With no source loaded there is nothing to stop.
        if (mediaPlayer == null || !(prepared || preparing)) return;
        // stop() is not allowed while preparing; reset() is allowed in any state.
        if (prepared) mediaPlayer.stop();
        else mediaPlayer.reset();
        prepared = preparing = false;
        notifyState(STATE_IDLE);
    }

    @Override
    public void release() {
        if (mediaPlayer == null) return;
        if (surfaceHolder != null) surfaceHolder.removeCallback(this);
        surfaceHolder = null;
        mediaPlayer.release();
        mediaPlayer = null;
        // Cleared so later calls return 0 or false instead of touching the dropped player.
        prepared = preparing = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        preparing = false;
        prepared = true;
        notifyState(STATE_READY);
        // Playback starts here only if setPlaying(true) arrived before preparation finished.
        if (playRequested && mediaPlayer != null) mediaPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A looping player restarts by itself, so no ended state is sent.
        if (!looping) notifyState(STATE_ENDED);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // MediaPlayer gives no pixel aspect ratio, so square pixels are assumed.
        if (listener != null) listener.onVideoSizeChanged(width, height, 1f);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // After an error every prepared-only call is ignored until a new source is prepared.
        prepared = preparing = false;
        if (listener != null) {
            // The what value becomes the error code; extra appears only in the message.
            listener.onError(new PlayerException(what, "MediaPlayer error " + what + "/" + extra, null));
        }
        return true; // handled: suppresses the onCompletion call
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The display is cleared so the player stops drawing into a surface that no longer exists.
        if (mediaPlayer != null) mediaPlayer.setDisplay(null);
    }

    private void notifyState(int state) {
        if (listener != null) listener.onPlayerStateChanged(state);
    }
}
