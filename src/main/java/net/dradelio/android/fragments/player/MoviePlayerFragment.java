/*
 * Plays a movie or its trailer: newInstance packs six values into the argument bundle,
 * readArguments reads all of them except the URL back into fields, onCreate sets the activity
 * title to the movie's name, and preparePlayer applies the start state and the volume.
 */
package net.dradelio.android.fragments.player;

import android.os.Bundle;
import android.util.Log;

/**
 * Plays a movie or its trailer under the movie's name, starting at once or waiting for the play
 * key, at the given volume.
 */
public class MoviePlayerFragment extends PlayerFragment {
    private String name;
    private String imdbId;
    private boolean autoPlay;
    private float volume;
    private boolean trailer;

    public static MoviePlayerFragment newInstance(String url, String name, String imdbId, boolean autoPlay,
                                                  float volume, boolean trailer) {
        MoviePlayerFragment fragment = new MoviePlayerFragment();
        Bundle args = new Bundle();
        args.putString("stream_url", url);
        args.putString("stream_name", name);
        args.putString("imdbid", imdbId);
        args.putBoolean("auto_play", autoPlay);
        args.putFloat("volume", volume);
        args.putBoolean("trailer", trailer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        name = arguments.getString("stream_name");
        imdbId = arguments.getString("imdbid");
        // The defaults only matter for bundles that newInstance did not build, since newInstance
        // always sets both keys; such a bundle starts playing at once at full volume (1f).
        autoPlay = arguments.getBoolean("auto_play", true);
        volume = arguments.getFloat("volume", 1f);
        trailer = arguments.getBoolean("trailer");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(name);
    }

    @Override
    protected void preparePlayer() {
        // The log line tells a trailer from a movie, e.g. "Trailer of Alien (tt2)".
        Log.d(TAG, (trailer ? "Trailer of " : "Movie ") + name + " (" + imdbId + ")");
        super.preparePlayer();
        // The start state and the volume are applied only after super.preparePlayer() has
        // returned.
        player.setPlaying(autoPlay);
        player.setVolume(volume);
    }
}
