/*
 * Wires PlayerFragment's view fields to views found by id in its inflated layout, and links five
 * of those views' clicks to its handler methods. The constructor does all the binding, and each
 * required lookup fails with its description string when the view is missing. unbind undoes
 * everything once, clearing the fields and detaching the listeners.
 */
package net.dradelio.android.fragments.player;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import net.dradelio.pro.R;

public class PlayerFragment_ViewBinding implements Unbinder
{
	public PlayerFragment_ViewBinding(PlayerFragment target, View source)
	{
		this.target = target;

		target.frameLayout = Utils.findRequiredViewAsType(source, R.id.he, "field 'frameLayout'", AspectRatioFrameLayout.class);
		View view;
		// One lookup serves both the field and the click handler; the view is kept so unbind can
		// detach its listener.
		view = Utils.findRequiredView(source, R.id.j4, "field 'surfaceView' and method 'onSurfaceClick'");
		target.surfaceView = Utils.castView(view, R.id.j4, "field 'surfaceView'", SurfaceView.class);
		surfaceClickView = view;
		// The debouncing listener drops a repeat click that arrives before the first one has been
		// handled, so a double tap does not call the handler twice.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onSurfaceClick();
			}
		});
		target.controlRoot = Utils.findRequiredViewAsType(source, R.id.c1, "field 'controlRoot'", LinearLayout.class);
		target.seekbar = Utils.findRequiredViewAsType(source, R.id.i3, "field 'seekbar'", SeekBar.class);
		target.seekBarTime = Utils.findRequiredViewAsType(source, R.id.i5, "field 'seekBarTime'", TextView.class);
		target.seekBarDuration = Utils.findRequiredViewAsType(source, R.id.i4, "field 'seekBarDuration'", TextView.class);
		view = Utils.findRequiredView(source, R.id.bz, "field 'buttonPlay' and method 'togglePlay'");
		target.buttonPlay = Utils.castView(view, R.id.bz, "field 'buttonPlay'", ImageButton.class);
		playButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.togglePlay();
			}
		});
		view = Utils.findRequiredView(source, R.id.bw, "field 'buttonBackward' and method 'seekBack'");
		target.buttonBackward = Utils.castView(view, R.id.bw, "field 'buttonBackward'", ImageButton.class);
		backwardButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.seekBack();
			}
		});
		// Rewind and fast-forward get fields only, with no click handler.
		target.buttonRewind = Utils.findRequiredViewAsType(source, R.id.c0, "field 'buttonRewind'", ImageButton.class);
		target.buttonFastForward = Utils.findRequiredViewAsType(source, R.id.bx, "field 'buttonFastForward'", ImageButton.class);
		view = Utils.findRequiredView(source, R.id.by, "field 'buttonForward' and method 'seekForward'");
		target.buttonForward = Utils.castView(view, R.id.by, "field 'buttonForward'", ImageButton.class);
		forwardButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.seekForward();
			}
		});
		target.progressBar = Utils.findRequiredViewAsType(source, R.id.h0, "field 'progressBar'", ProgressBar.class);
		// Bound as a plain View with no cast.
		target.controls = Utils.findRequiredView(source, R.id.gp, "field 'controls'");
		view = Utils.findRequiredView(source, R.id.b2, "field 'buttonMemoCast' and method 'onCast'");
		target.buttonMemoCast = Utils.castView(view, R.id.b2, "field 'buttonMemoCast'", ImageButton.class);
		castButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onCast();
			}
		});
	}

	/**
	 * Set to null by unbind, which marks the bindings as cleared.
	 */
	private PlayerFragment target;
	private View surfaceClickView;
	private View playButtonView;
	private View backwardButtonView;
	private View forwardButtonView;
	private View castButtonView;

	@Override
	public void unbind()
	{
		PlayerFragment target = this.target;
		// A second unbind throws instead of nulling fields a second time.
		if (target == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		else
		{
			// Nulling the fields stops the fragment from holding views after its view is gone.
			// Removing the listeners drops the views' references back to target through the
			// anonymous classes.
			this.target = null;
			target.frameLayout = null;
			target.surfaceView = null;
			target.controlRoot = null;
			target.seekbar = null;
			target.seekBarTime = null;
			target.seekBarDuration = null;
			target.buttonPlay = null;
			target.buttonBackward = null;
			target.buttonRewind = null;
			target.buttonFastForward = null;
			target.buttonForward = null;
			target.progressBar = null;
			target.controls = null;
			target.buttonMemoCast = null;
			surfaceClickView.setOnClickListener(null);
			surfaceClickView = null;
			playButtonView.setOnClickListener(null);
			playButtonView = null;
			backwardButtonView.setOnClickListener(null);
			backwardButtonView = null;
			forwardButtonView.setOnClickListener(null);
			forwardButtonView = null;
			castButtonView.setOnClickListener(null);
			castButtonView = null;
		}
	}
}
