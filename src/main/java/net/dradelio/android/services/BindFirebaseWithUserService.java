/*
 * On the IntentService worker thread, reads the signed-in account's username from the
 * application's preferences and sets it as the Firebase Analytics user id; start() queues that
 * work.
 */
package net.dradelio.android.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.dradelio.android.App;

/**
 * Ties the analytics user to the signed-in account.
 */
public class BindFirebaseWithUserService extends IntentService {
    public BindFirebaseWithUserService() {
        super("BindFirebaseWithUserService");
    }

    public static void start(Context context) {
        context.startService(new Intent(context, BindFirebaseWithUserService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The username is read when the intent is handled, not when start() is called, and the
        // code expects the preferences to hold an account.
        String username = ((App) getApplication()).getPreferences().getAccount().getUsername();
        FirebaseAnalytics.getInstance(this).setUserId(username);
    }
}
