package net.dradelio.android;

import android.content.Context;
import android.widget.Toast;

import net.dradelio.pro.R;

public class AppUtils {
    /**
     * Tells the user that the catalogue has no movies.
     */
    public static void showEmptyMessage(Context context) {
        Toast.makeText(context, R.string.no_movies, Toast.LENGTH_LONG).show();
    }
}
