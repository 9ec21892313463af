/*
 * Checks the phone verification screen on a real MainActivity. An empty code is refused without
 * disabling the verify button. A typed code disables the button, and the result is shown only
 * after the main looper runs: an "Incorrect code" toast, after which the button is enabled again.
 */
package net.dradelio.android.fragments.main.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import net.dradelio.android.activities.MainActivity;
import net.dradelio.pro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneVerificationFragmentTest {
    @Test public void typedCodeIsRefused() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        var f = new PhoneVerificationFragment();
        Bundle b = new Bundle();
        b.putString("phone_number", "+15550100");
        f.setArguments(b);
        a.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, f).commitNow();
        var v = a.findViewById(R.id.verify_phone);
        v.performClick();
        assertTrue(v.isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.edit_code)).setText("123456");
        v.performClick();
        assertFalse(v.isEnabled());
        // No toast is shown until the posted result runs on the main looper.
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Incorrect code", ShadowToast.getTextOfLatestToast());
        assertTrue(v.isEnabled());
    }
}
