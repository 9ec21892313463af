package net.dradelio.android.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {
    /**
     * Logs one "view_movie" or "view_trailer" event with the movie's imdb id.
     */
    public static void logMovie(FirebaseAnalytics analytics, String imdbId, boolean trailer) {
        Bundle params = new Bundle();
        params.putString("imdb_id", imdbId);
        analytics.logEvent(trailer ? "view_trailer" : "view_movie", params);
    }
}
