package net.dradelio.android.activities;

import android.content.Context;
import android.media.AudioManager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.jtv.android.api.JtvApi;
import com.jtv.android.models.Account;
import com.jtv.android.utils.AppPreferences;

import net.dradelio.android.App;

/**
 * Base of the app's activities: the shared backend client, settings and account, and the
 * activity's part of playback (audio focus, keeping the screen on).
 */
public class AppActivity extends AppCompatActivity {
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    public JtvApi getApi() {
        return ((App) getApplication()).getApi();
    }

    public AppPreferences getAppPreferences() {
        return ((App) getApplication()).getPreferences();
    }

    public Account getAccount() {
        return getAppPreferences().getAccount();
    }

    public void finishWithTransition(int enterAnim, int exitAnim) {
        finish();
        overridePendingTransition(enterAnim, exitAnim);
    }

    private AudioManager audioManager() {
        return (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /** Takes the audio focus for playback. */
    public void resumePlayback() {
        audioManager().requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /** Gives the audio focus back. */
    public void pausePlayback() {
        audioManager().abandonAudioFocus(focusListener);
    }

    /** Keeps the screen on only while the activity is in the foreground. */
    public void setInForeground(boolean inForeground) {
        if (inForeground) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
