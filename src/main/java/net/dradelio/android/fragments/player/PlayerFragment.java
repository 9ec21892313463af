/*
 * Plays one stream URL on a SurfaceView under an overlay of transport controls, which respond to
 * touch and remote-control keys, and shows a cast button while cast devices are known. onCreate
 * reads the URL from the argument bundle, and onCreateView binds the views and builds a player of
 * the type chosen in the app preferences. The player then reports readiness, video size, errors
 * and end of playback back through the Player.Listener methods. The lifecycle methods work in
 * pairs: onResume rebuilds a released player and starts the progress loop and device search,
 * onPause pauses or stops playback and undoes them, and onStop releases the player. One Handler
 * holds the task that fades the controls out after five seconds of playback without input.
 */
package net.dradelio.android.fragments.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.jtv.android.api.JtvApi;
import com.jtv.android.utils.AppPreferences;
import com.jtv.player.ExoMediaPlayer;
import com.jtv.player.NativePlayer;
import com.jtv.player.Player;
import com.jtv.player.error.PlayerException;
import com.memo.cable.MemoDeviceServiceHelper;
import com.memo.sdk.IMemoDeviceListener;
import com.memo.sdk.MemoTVCastSDK;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.dradelio.android.activities.AppActivity;
import net.dradelio.android.activities.TubiControllerActivity;
import net.dradelio.pro.R;

import org.cybergarage.upnp.Device;

public class PlayerFragment extends Fragment
		implements View.OnKeyListener, SeekBar.OnSeekBarChangeListener, Player.Listener, IMemoDeviceListener
{

	public static final String TAG = MoviePlayerFragment.class.getSimpleName();
	@BindView (R.id.he)
	AspectRatioFrameLayout frameLayout;
	@BindView (R.id.j4)
	SurfaceView surfaceView;
	@BindView (R.id.c1)
	LinearLayout controlRoot;
	@BindView (R.id.i3)
	SeekBar seekbar;
	@BindView (R.id.i5)
	TextView seekBarTime;
	@BindView (R.id.i4)
	TextView seekBarDuration;
	@BindView (R.id.bz)
	ImageButton buttonPlay;
	@BindView (R.id.bw)
	ImageButton buttonBackward;
	@BindView (R.id.c0)
	ImageButton buttonRewind;
	@BindView (R.id.bx)
	ImageButton buttonFastForward;
	@BindView (R.id.by)
	ImageButton buttonForward;
	@BindView (R.id.h0)
	ProgressBar progressBar;
	@BindView (R.id.gp)
	View controls;
	@BindView (R.id.b2)
	ImageButton buttonMemoCast;
	/**
	 * Used only for hideTask; showControls removes the task before posting it again, so at most
	 * one hide is ever pending.
	 */
	private Handler handler = new Handler();
	private Runnable progressTask;
	private HideControlsTask hideTask = new HideControlsTask();
	protected Player player;
	protected String streamUrl;
	protected PlayerCallback callback;
	/**
	 * Set on the first STATE_READY and cleared in onStop; the seek buttons, the progress loop and
	 * onResume all wait for it.
	 */
	protected boolean playbackReady = false;
	/**
	 * True while a finger drags the seek bar, so the progress loop does not move the thumb out
	 * from under the user.
	 */
	protected boolean seeking = false;
	private boolean controlsVisible = true;
	/**
	 * True from DPAD_DOWN until DPAD_UP; while it is set, showControls schedules no auto-hide.
	 */
	private boolean seekbarFocused = false;
	/**
	 * Counts calls to onError; only the first call hides the spinner.
	 */
	private int errorCount = 0;
	protected AppPreferences playerSettings;
	protected JtvApi api;
	// Key handling while the seek bar has focus
	private View.OnKeyListener keyListener = new View.OnKeyListener()
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			// Acts only on ACTION_DOWN. Up hands focus back to the root view, and Enter or centre
			// seeks to the thumb position, which is in milliseconds because max is the duration.
			// Every other key returns false, so the SeekBar's own left/right handling moves the
			// thumb without seeking.
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				switch (keyCode)
				{
					case KeyEvent.KEYCODE_DPAD_UP:
						View view = getView();
						if (view != null) {
							view.requestFocus();
						}
						seekbarFocused = false;
						return true;
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_DPAD_CENTER:
						if (player != null) player.seekTo(seekbar.getProgress());
						return true;
				}
			}
			return false;
		}
	};
	/**
	 * Stays -1 until createPlayer reads the preference.
	 */
	private int playerType = -1;

	public static PlayerFragment newInstance(String streamUrl)
	{
		PlayerFragment fragment = new PlayerFragment();
		Bundle args = new Bundle();
		// Stored under the same key that readArguments reads.
		args.putString("stream_url", streamUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// preparePlayer needs surfaceView, so it must run after bind; streamUrl was already set in
		// onCreate.
		View result = inflater.inflate(R.layout.b_, container, false);
		ButterKnife.bind(this, result);
		setupFrameLayout(frameLayout);
		if (streamUrl != null)
		{
			preparePlayer();
		}
		else
		{
			Log.e(TAG, "Stream url is null.");
		}
		seekbar.setOnSeekBarChangeListener(this);
		// Built here but first posted in onResume.
		progressTask = createProgressTask();
		seekbar.setOnKeyListener(keyListener);
		return result;
	}

	@Override
	public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio)
	{
		// The float cast avoids integer division: 1920x1080 gives 1.777 rather than 1.
		frameLayout.setAspectRatio((float) width / height);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		if (context instanceof PlayerCallback)
		{
			this.callback = (PlayerCallback) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			readArguments(bundle);
		}
		// The host must be an AppActivity, or this cast throws.
		AppActivity activity = (AppActivity) getActivity();
		api = activity.getApi();
		playerSettings = activity.getAppPreferences();
	}

	protected void setupFrameLayout(AspectRatioFrameLayout frameLayout)
	{
		frameLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
	}

	@Override
	public void onError(Exception e)
	{
		// Post-increment: the first error sees 0 and hides the spinner, and later errors only
		// raise the count.
		if (errorCount++ == 0)
		{
			progressBar.setVisibility(View.GONE);
		}
		// Error code 500 closes the player screen
		if (e instanceof PlayerException)
		{
			if (((PlayerException) e).getErrorCode() == 500)
			{
				getActivity().finish();
			}
		}
		Log.e(TAG, "Player fragment error", e);
	}

	public void showControls()
	{
		if (!controlsVisible)
		{
			// Cancelling first stops a running fade-out from fighting the 250 ms fade-in.
			controlRoot.animate().cancel();
			controlRoot.animate()
					.alpha(1f)
					.translationY(0f)
					.setInterpolator(new AccelerateDecelerateInterpolator())
					.setDuration(250)
					.start();
			controlsVisible = true;
		}
		handler.removeCallbacks(hideTask);
		// A null player counts as playing here, so the controls still auto-hide when no player
		// exists. Each call restarts the five-second countdown.
		if (!seekbarFocused && (player != null ? player.isPlaying() : true))
		{
			handler.postDelayed(hideTask, 5000);
		}
	}

	public void hideControls()
	{
		if (controlsVisible)
		{
			controlRoot.animate().cancel();
			controlRoot.animate()
					.alpha(0f)
					.translationY(30f)
					.setInterpolator(new AccelerateDecelerateInterpolator())
					.setDuration(250)
					.start();
			controlsVisible = false;
			// Gives focus back to the root view, which onResume registers for onKey, so keys keep
			// reaching this fragment after the controls fade.
			View view = getView();
			if (view != null)
			{
				view.requestFocus();
			}
		}
	}

	protected Runnable createProgressTask()
	{
		return new ProgressUpdateTask();
	}

	protected Player createPlayer()
	{
		Player player;
		playerType = playerSettings.getPlayerType();
		// 0 builds the native player and 1 the Exo player; any other id, such as 2, is logged and
		// falls back to the native player.
		switch (playerType)
		{
			case 0:
				player = new NativePlayer(getActivity(), false);
				break;
			case 1:
				player = new ExoMediaPlayer(getActivity(), new Handler(), false);
				break;
			default:
				Log.e("QHDPlayer", "Player with id=" + playerType + " doesnt exist. Loading native player.");
				player = new NativePlayer(getActivity(), false);
				break;
		}
		return player;
	}

	protected void preparePlayer()
	{
		Log.d(TAG, "Preparing player: " + streamUrl);
		// Releases the previous player first, so only one player at a time is bound to the
		// surface.
		if (player != null)
		{
			player.release();
		}
		player = createPlayer();
		player.initialize();
		player.setSurfaceView(surfaceView);
		player.setPlaying(true);
		player.setListener(this);
		player.setDataSource(streamUrl);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared so that STATE_ENDED after detach finds no callback; the check at the end of
		// onPlayerStateChanged depends on this.
		this.callback = null;
	}

	protected void readArguments(Bundle arguments)
	{
		streamUrl = arguments.getString("stream_url");
	}

	@Override
	public void onPlayerStateChanged(int state)
	{
		if (state == Player.STATE_READY)
		{
			progressBar.setVisibility(View.GONE);
			Log.d(TAG, "Player ready: " + streamUrl);
			// The duration in ms is cast to int, so the seek bar spans 0..duration.
			this.seekbar.setMax((int) this.player.getDuration());
			// Example: max 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as "02:05".
			// Minutes do not roll into hours, so 3725000 ms shows "62:05".
			seekBarDuration.setText(String.format(
					Locale.getDefault(),
					"%02d:%02d",
					TimeUnit.MILLISECONDS.toMinutes(seekbar.getMax()),
					TimeUnit.MILLISECONDS.toSeconds(seekbar.getMax()) - TimeUnit.MINUTES.toSeconds(
							TimeUnit.MILLISECONDS.toMinutes(seekbar.getMax()))
			));
			// After onStop released the player, the seek bar still holds its old position, so the
			// new player jumps back to it once ready.
			if (seekbar.getProgress() > 0)
			{
				this.player.seekTo(seekbar.getProgress());
			}
			playbackReady = true;
		}
		if (state == Player.STATE_ENDED && callback != null)
		{
			callback.onPlayerDismiss();
		}
	}

	@OnClick(R.id.b2)
	public void onCast()
	{
		// The URL passes through the API client before it is handed over, and the title is a fixed
		// string.
		startActivity(TubiControllerActivity.createIntent(getActivity(), api.resolveStreamUrl(streamUrl), "Title"));
	}

	@Override
	public void onDeviceAdd(Device device)
	{
		Log.i("TeraCast",
				"onDeviceAdd: " + device + ", device count: "
						+ MemoDeviceServiceHelper.getInstance().getDevices().size());
		// Posting to the button runs the update on the UI thread. The device count is read again
		// when the task runs, not captured here.
		buttonMemoCast.post(new Runnable()
		{
			@Override
			public void run()
			{
				buttonMemoCast.setVisibility(MemoDeviceServiceHelper.getInstance().getDevices()
						.size() > 0  ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onDeviceCheated(String deviceId, String reason)
	{
	}

	@Override
	public void onDeviceRemove(Device device)
	{
		Log.i("TeraCast",
				"onDeviceRemove: " + device + ", device count: "
						+ MemoDeviceServiceHelper.getInstance().getDevices().size());
		buttonMemoCast.post(new Runnable()
		{
			@Override
			public void run()
			{
				buttonMemoCast.setVisibility(MemoDeviceServiceHelper.getInstance().getDevices()
						.size() > 0  ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// Runs for every key event, up events included, so any press restarts the hide countdown.
		showControls();

		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_DPAD_LEFT:
					seekBack();
					return true;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					seekForward();
					return true;
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					togglePlay();
					showControls();
					return true;
				case KeyEvent.KEYCODE_MEDIA_PLAY:
					if (player != null) player.setPlaying(true);
					updatePlayButton();
					showControls();
					return true;
				case KeyEvent.KEYCODE_MEDIA_PAUSE:
					if (player != null) player.setPlaying(false);
					updatePlayButton();
					showControls();
					return true;
				case KeyEvent.KEYCODE_MEDIA_STOP:
					// Stop pauses playback; it does not call stop on the player.
					if (player != null && player.isPlaying())
					{
						player.setPlaying(false);
					}
					showControls();
					return true;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					// Set first, so showControls drops the pending hide and schedules none while the
					// seek bar has focus.
					seekbarFocused = true;
					showControls();
					if (controlsVisible)
					{
						seekbar.requestFocus();
					}
					return true;
			}
		}
		return false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Runs for programmatic setProgress from the progress loop as well as for user moves; only
		// user moves (fromUser) bring the controls back.
		seekBarTime.setText(String.format(
				Locale.getDefault(),
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(seekBar.getProgress()),
				TimeUnit.MILLISECONDS.toSeconds(seekBar.getProgress()) - TimeUnit.MINUTES.toSeconds(
						TimeUnit.MILLISECONDS.toMinutes(seekBar.getProgress()))
		));
		seekBarDuration.setText(String.format(
				Locale.getDefault(),
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(seekbar.getMax()),
				TimeUnit.MILLISECONDS.toSeconds(seekbar.getMax()) - TimeUnit.MINUTES.toSeconds(
						TimeUnit.MILLISECONDS.toMinutes(seekbar.getMax()))
		));
		if (fromUser)
		{
			showControls();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		this.seeking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		this.seeking = false;
		// Seeks once on release, not on each step of the drag.
		if (player != null) player.seekTo(seekBar.getProgress());
	}

	@OnClick(R.id.j4)
	public void onSurfaceClick()
	{
		showControls();
	}

	@OnClick(R.id.bw)
	public void seekBack()
	{
		if (player != null && playbackReady)
		{
			long current = player.getCurrentPosition();
			// Ten seconds back, floored at 0: at 4000 ms the target is 0.
			long next = Math.max(0, current - 10000);
			player.seekTo(next);
		}
		showControls();
	}

	@OnClick(R.id.by)
	public void seekForward()
	{
		if (player != null && playbackReady)
		{
			long current = player.getCurrentPosition();
			long max = player.getDuration();
			// Ten seconds ahead, capped one ms before the end: with duration 60000 and position
			// 55000 the target is 59999.
			long next = Math.min(max - 1, current + 10000);
			player.seekTo(next);
		}
		showControls();
	}

	@OnClick(R.id.bz)
	public void togglePlay()
	{
		if (player != null)
		{
			if (player.isPlaying())
			{
				player.setPlaying(false);
			}
			else
			{
				player.setPlaying(true);
			}
		}
		updatePlayButton();
	}

	private void updatePlayButton()
	{
		// Shows drawable aa while playing and ac otherwise.
		buttonPlay.setImageResource(
				player != null && player.isPlaying() ? R.drawable.aa : R.drawable.ac
		);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		View view = getView();
		if (view != null)
		{
			view.setFocusableInTouchMode(true);
			view.setOnKeyListener(this);
		}
		// After onStop released the player, a new one loads the stream again.
		if (this.player == null && streamUrl != null)
		{
			preparePlayer();
		}
		// A freshly prepared player has playbackReady false and was already told to play in
		// preparePlayer, so this branch only resumes a paused, ready player.
		if (this.player != null && playbackReady && !this.player.isPlaying())
		{
			Log.d(TAG, "Resuming player");
			this.player.setPlaying(true);
		}
		// Starts the loop that reposts itself; onPause removes it.
		seekbar.post(progressTask);
		if (playerSettings.isCastEnabled())
		{
			MemoTVCastSDK.onResume(getActivity());
			MemoTVCastSDK.registerDeviceListener(this);
			MemoTVCastSDK.startSearchLiveDevice();
			// Device callbacks only report changes, so the current list sets the button's first
			// state.
			buttonMemoCast.setVisibility(MemoDeviceServiceHelper.getInstance().getDevices()
					.size() > 0  ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		seekbar.removeCallbacks(progressTask);
		// A ready player that is playing is paused; a player that is not ready yet, or already
		// paused, is stopped instead.
		if (this.player != null && playbackReady && this.player.isPlaying())
		{
			Log.d(TAG, "Pausing player");
			this.player.setPlaying(false);
		}
		else
		{
			if (this.player != null)
			{
				Log.d(TAG, "Stopping player");
				this.player.stop();
			}
		}
		// onResume registers the listener again, whatever the player was doing.
		if (playerSettings.isCastEnabled())
		{
			MemoTVCastSDK.unRegisterDeviceListener(this);
			MemoTVCastSDK.onPause(getActivity());
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (this.player != null)
		{
			Log.d(TAG, "Releasing player");
			// Releases on every stop; onResume prepares a new one.
			this.player.release();
			this.player = null;
			// Reset so that seeking and resuming wait for the next STATE_READY from the new
			// player.
			playbackReady = false;
		}
	}

	public interface PlayerCallback
	{
		void onPlayerDismiss();
	}

	/**
	 * Hides the controls unless a player exists and is paused, so paused playback keeps its
	 * controls on screen.
	 */
	class HideControlsTask implements Runnable
	{

		@Override
		public void run()
		{
			if (player == null)
			{
				hideControls();
			}
			else if (player.isPlaying())
			{
				hideControls();
			}
		}

	}

	// Refreshes the seek bar once per second
	class ProgressUpdateTask implements Runnable
	{

		@Override
		public void run()
		{
			if (player != null)
			{
				// Max is refreshed on every tick, even before the player is ready.
				seekbar.setMax((int) player.getDuration());
			}
			// Progress is left alone while the user drags, or while the seek bar has focus, so a
			// position chosen by key survives until Enter seeks to it.
			if (playbackReady && !seeking && !seekbar.isFocused())
			{
				if (player != null)
				{
					seekbar.setProgress((int) player.getCurrentPosition());
				}
			}
			// Reposts itself every 1000 ms until onPause removes it.
			seekbar.postDelayed(this, 1000);
		}

	}

}
