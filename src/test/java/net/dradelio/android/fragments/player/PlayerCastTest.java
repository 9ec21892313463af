/*
 * Robolectric tests of casting from the player screen, driven through the device helper singleton
 * that the tests and the activities share. Each test launches QHDPlayerActivity with cast_enabled
 * and base_url stored, adds or removes devices, and then checks three things: the visibility of
 * view b2, the listeners left registered, and what the started TubiControllerActivity sends to the
 * device.
 */
package net.dradelio.android.fragments.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import com.memo.cable.MemoDeviceServiceHelper;
import net.dradelio.android.activities.QHDPlayerActivity;
import net.dradelio.android.activities.TubiControllerActivity;
import net.dradelio.pro.R;
import org.cybergarage.upnp.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerCastTest {
    static final String BASE = "http://127.0.0.1:1/";
    final MemoDeviceServiceHelper h = MemoDeviceServiceHelper.getInstance();
    final Device tv = new Device("TV");

    /**
     * The helper is a singleton, so devices and listeners would otherwise carry over from one test
     * to the next.
     */
    @Before @After public void clear() { h.clear(); }

    ActivityController<QHDPlayerActivity> start(boolean cast) {
        // commit() writes before it returns, so the activity built next reads both preferences
        // during setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("cast_enabled", cast).putString("base_url", BASE).commit();
        var c = Robolectric.buildActivity(QHDPlayerActivity.class, QHDPlayerActivity.createMovieIntent(
                RuntimeEnvironment.getApplication(), "files/s.wav", "Name", "tt1", false)).setup();
        idle();
        return c;
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Visibility of view b2, whose click the second test expects to start TubiControllerActivity.
     */
    static int shown(Activity a) { return a.findViewById(R.id.b2).getVisibility(); }

    @Test public void castButtonFollowsSettingAndDevices() {
        h.addDevice(tv);
        // With casting off, b2 stays GONE and no listener is registered, even though a device is
        // already known.
        assertEquals(View.GONE, shown(start(false).get()));
        assertTrue(h.getListeners().isEmpty());
        h.clear();
        var c = start(true);
        assertEquals(View.GONE, shown(c.get()));
        h.addDevice(tv);
        // Idling lets any UI work the listener posts run before visibility is checked.
        idle();
        assertEquals(View.VISIBLE, shown(c.get()));
        h.removeDevice(tv);
        idle();
        assertEquals(View.GONE, shown(c.get()));
        c.pause();
        assertTrue(h.getListeners().isEmpty());
        // Media info of 1000 ms with no preparation delay lets the shadow player prepare
        // files/s.wav, so the local player is expected to be playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("files/s.wav")),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        c = start(true);
        assertTrue(((PlayerFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.dw)).player.isPlaying());
        c.pause();
        assertTrue(h.getListeners().isEmpty());
    }

    @Test public void castPlaysResolvedUrlOnDeviceAndStops() {
        h.addDevice(tv);
        Activity a = start(true).get();
        a.findViewById(R.id.b2).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(TubiControllerActivity.class.getName(), i.getComponent().getClassName());
        // Robolectric only records the intent a click starts, so the controller is built from it
        // by hand.
        Activity t = Robolectric.buildActivity(TubiControllerActivity.class, i).setup().get();
        assertEquals(BASE + "files/s.wav", tv.getPlayingUrl());
        assertEquals("Title", ((TextView) t.findViewById(R.id.cast_title)).getText().toString());
        t.findViewById(R.id.cast_stop).performClick();
        assertNull(tv.getPlayingUrl());
        assertTrue(t.isFinishing());
    }

    @Test public void controllerWithoutDeviceSaysSoAndStops() {
        // The helper holds no device here, so the device label shows cast_no_device, and stop
        // still finishes the activity.
        Activity t = Robolectric.buildActivity(TubiControllerActivity.class, TubiControllerActivity.createIntent(
                RuntimeEnvironment.getApplication(), BASE, "T")).setup().get();
        assertEquals(t.getString(R.string.cast_no_device),
                ((TextView) t.findViewById(R.id.cast_device)).getText().toString());
        t.findViewById(R.id.cast_stop).performClick();
        assertTrue(t.isFinishing());
    }
}
