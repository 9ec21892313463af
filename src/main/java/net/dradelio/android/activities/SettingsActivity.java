package net.dradelio.android.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import net.dradelio.pro.R;

/**
 * Sets what AppPreferences reads: the player type and casting.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
