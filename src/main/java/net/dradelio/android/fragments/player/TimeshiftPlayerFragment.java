package net.dradelio.android.fragments.player;

import android.os.Bundle;
import android.text.format.DateFormat;

import com.jtv.player.Player;

/**
 * Plays a recorded stream that began at a given time, from a given position (ms), or from where
 * the stream starts when that is -1.
 */
public class TimeshiftPlayerFragment extends PlayerFragment {
    private String name;
    private long begin;
    private long seekTo;

    public static TimeshiftPlayerFragment newInstance(String name, String url, long begin, long seekTo) {
        TimeshiftPlayerFragment fragment = new TimeshiftPlayerFragment();
        Bundle args = new Bundle();
        args.putString("stream_url", url);
        args.putString("stream_name", name);
        args.putLong("timeshift_begin", begin);
        args.putLong("seekTo", seekTo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        name = arguments.getString("stream_name");
        begin = arguments.getLong("timeshift_begin");
        seekTo = arguments.getLong("seekTo", -1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(name + " " + DateFormat.getTimeFormat(getActivity()).format(begin));
    }

    /** Seeks once, when the player is first ready. */
    @Override
    public void onPlayerStateChanged(int state) {
        super.onPlayerStateChanged(state);
        if (state == Player.STATE_READY && seekTo >= 0) {
            player.seekTo(seekTo);
            seekTo = -1;
        }
    }
}
