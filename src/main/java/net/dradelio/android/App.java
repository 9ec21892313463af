/*
 * Builds the process-wide objects once in onCreate: ActiveAndroid's database holding the Server
 * table, the image loader, and a single AppPreferences and JtvApi that activities reach through
 * getApplication().
 */
package net.dradelio.android;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.jtv.android.api.JtvApi;
import com.jtv.android.utils.AppPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.dradelio.pro.R;

/**
 * Sets up the database, the image loader and the one backend client that every screen shares.
 */
public class App extends Application {
    private AppPreferences preferences;
    private JtvApi api;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first because the backend client's stream resolution queries the database.
        ActiveAndroid.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The default base URL comes from resources and applies until the settings store another.
        preferences = new AppPreferences(this, getString(R.string.default_base_url));
        api = new JtvApi(preferences);
    }

    public AppPreferences getPreferences() {
        return preferences;
    }

    public JtvApi getApi() {
        return api;
    }
}
