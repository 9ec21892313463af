/*
 * Wraps the default shared preferences. The public keys are the ones the settings screen writes,
 * while the session is kept as a token and username under private keys and returned as a new
 * Account on each read.
 */
package com.jtv.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jtv.android.models.Account;

/**
 * The app's settings (player type, casting, backend address) and the session, in the default
 * shared preferences that the settings screen writes.
 */
public class AppPreferences {
    public static final String PLAYER_TYPE = "player_type";
    public static final String CAST_ENABLED = "cast_enabled";
    public static final String BASE_URL = "base_url";
    private static final String TOKEN = "token";
    private static final String USERNAME = "username";

    private final SharedPreferences preferences;
    private final String defaultBaseUrl;

    public AppPreferences(Context context, String defaultBaseUrl) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.defaultBaseUrl = defaultBaseUrl;
    }

    /**
     * 0 native player, 1 ExoPlayer.
     */
    public int getPlayerType() {
        // The type is stored as a string and parsed here; a stored value that is not a number
        // throws NumberFormatException.
        return Integer.parseInt(preferences.getString(PLAYER_TYPE, "0"));
    }

    public boolean isCastEnabled() {
        return preferences.getBoolean(CAST_ENABLED, false);
    }

    public String getBaseUrl() {
        // The default passed to the constructor applies only while nothing is stored under the
        // key.
        return preferences.getString(BASE_URL, defaultBaseUrl);
    }

    public Account getAccount() {
        // The defaults give a user who never logged in an empty username and a null token.
        return new Account(preferences.getString(USERNAME, ""), preferences.getString(TOKEN, null));
    }

    public void setSession(String token, String username) {
        // apply writes to disk in the background, but the in-memory values change at once, so
        // getAccount sees the new session immediately.
        preferences.edit().putString(TOKEN, token).putString(USERNAME, username).apply();
    }
}
