/** Stand-in for the Firebase Analytics SDK (not the real library): records what it is told and logs it. */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public final List<String> events = new CopyOnWriteArrayList<String>();
    public final List<Bundle> eventParams = new CopyOnWriteArrayList<Bundle>();
    public final Map<String, String> userProperties = new ConcurrentHashMap<String, String>();
    private volatile String userId;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String classOverride) {
        Log.i(TAG, "screen: " + screenName + " (" + classOverride + ")");
    }

    public void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
        Log.i(TAG, "user property: " + name + "=" + value);
    }

    public void setUserId(String id) {
        userId = id;
        Log.i(TAG, "user id: " + id);
    }

    public String getUserId() {
        return userId;
    }

    public void logEvent(String name, Bundle params) {
        // Appends the name and a copy of the parameters, an empty Bundle for null, to public lists
        // the real SDK lacks; nothing is sent.
        events.add(name);
        eventParams.add(params != null ? new Bundle(params) : new Bundle());
        Log.i(TAG, "event: " + name + " " + params);
    }
}
