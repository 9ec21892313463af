/*
 * Hosts one video player screen and picks the player fragment from the launching intent's action:
 * trailer, movie, plain view or timeshift. The static factory methods build matching intents;
 * timeshift and view intents carry the stream URL as intent data, while movie and trailer intents
 * carry it as an extra. onCreate copies the extras into fields, places the chosen fragment in the
 * layout container, then logs the movie to analytics. When the fragment reports that playback has
 * ended, a close runnable posted on the shared handler finishes the screen two seconds later,
 * unless onPause removes it first.
 */
package net.dradelio.android.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.dradelio.android.analytics.AnalyticsHelper;
import net.dradelio.android.fragments.player.MoviePlayerFragment;
import net.dradelio.android.fragments.player.PlayerFragment;
import net.dradelio.android.fragments.player.TimeshiftPlayerFragment;
import net.dradelio.pro.R;

public class QHDPlayerActivity extends AppActivity implements PlayerFragment.PlayerCallback {
  public static final String LOG_TAG = QHDPlayerActivity.class.getSimpleName();
  /**
   * Stays null unless a movie or trailer intent with extras sets it; analytics receives it either
   * way.
   */
  private String imdbId;
  private String streamUrl = "";
  private String streamName = "";
  /**
   * Taken from the action in onCreate, not from an extra; onBackPressed reads it to skip the
   * confirmation dialog.
   */
  private boolean isTrailer;

  /**
   * Nulled in onDestroy, so every later use checks it for null first.
   */
  private Handler handler = new Handler();

  /**
   * Reports RESULT_OK to the caller before finishing, which separates an ended video from a
   * confirmed back press (RESULT_CANCELED).
   */
  private Runnable closeRunnable = new Runnable() {
    @Override public void run() {
      QHDPlayerActivity.this.setResult(RESULT_OK);
      QHDPlayerActivity.this.finish();
    }
  };

  /**
   * Puts no seekTo extra, so onCreate falls back to -1 for this intent.
   */
  public static Intent createTimeshiftIntent(Context ctx, String name, String url, long begin) {
    Intent intent = new Intent(ctx, QHDPlayerActivity.class);
    intent.setAction("net.dradelio.pro.actions.view_timeshift");
    intent.setData(Uri.parse(url));
    intent.putExtra("timeshift_begin", begin);
    intent.putExtra("stream_name", name);

    return intent;
  }

    /**
     * @param seekTo position to seek to
     */
    public static Intent createTimeshiftIntentWithSeek(Context ctx, String name, String url, long begin, long seekTo) {
        Intent intent = new Intent(ctx, QHDPlayerActivity.class);
        intent.setAction("net.dradelio.pro.actions.view_timeshift");
        intent.setData(Uri.parse(url));
        intent.putExtra("timeshift_begin", begin);
        intent.putExtra("stream_name", name);
        // onCreate reads this with a default of -1, so a caller seeking to 90000 gets 90000 and
        // one using createTimeshiftIntent gets -1.
        intent.putExtra("seekTo", seekTo);

        return intent;
    }

  public static Intent createMovieIntent(Context context, String streamUrl, String name, String imdbId, boolean trailer) {
    Intent intent = new Intent(context, QHDPlayerActivity.class);
    // The trailer flag only chooses the action; no trailer extra is stored.
    intent.setAction(trailer ? "net.dradelio.pro.actions.view_trailer" : "net.dradelio.pro.actions.view_movie");
    intent.putExtra("streamUrl", streamUrl);
    intent.putExtra("stream_name", name);
    intent.putExtra("imdbid", imdbId);
    return intent;
  }

  /**
   * Returns Intent for creating Activity to display only one movie that was passed as parameter, without ImdbId field.
   *
   * @param streamUrl Movie Url address
   * @param name      Movie name
   * @return Intent
   */
  public static Intent createMovieIntentWithoutImdb(Context context, String streamUrl, String name, boolean trailer) {
    Intent intent = new Intent(context, QHDPlayerActivity.class);
    intent.setAction(trailer ? "net.dradelio.pro.actions.view_trailer" : "net.dradelio.pro.actions.view_movie");
    intent.putExtra("streamUrl", streamUrl);
    intent.putExtra("stream_name", name);
    // With no imdbid extra, onCreate reads an empty string for imdbId.
    return intent;
  }

  @Override public void onBackPressed() {
    String action = getIntent().getAction();
    // Movies ask for confirmation before leaving; trailers, views and timeshift close directly
    if (!isTrailer && (action == null || !(action.equals(Intent.ACTION_VIEW) ||
        action.equals("net.dradelio.pro.actions.view_timeshift")))) {
      // The positive button finishes with RESULT_CANCELED; the negative button and a dismissal
      // both keep the activity open.
      new AlertDialog.Builder(this).setMessage(R.string.gx)
          .setPositiveButton(R.string.gz, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              QHDPlayerActivity.super.finishWithTransition(R.anim.o, R.anim.p);
              QHDPlayerActivity.this.setResult(RESULT_CANCELED);
            }
          }).setNegativeButton(R.string.ed, new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          QHDPlayerActivity.this.resumePlayback();
        }
      }).setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override public void onCancel(DialogInterface dialog) {
          QHDPlayerActivity.this.resumePlayback();
        }
      }).create().show();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.a8);

    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
    // Null screen name and class override are passed as they stand.
    analytics.setCurrentScreen(this, null, null);

    String action = getIntent().getAction();
    Bundle extras = getIntent().getExtras();
    // A null action skips fragment setup, yet the analytics call below still runs, with null
    // imdbId and false.
    if (action != null) {
      switch (action) {
        case "net.dradelio.pro.actions.view_trailer":
          // Without extras the fields keep their defaults, an empty URL and name and a null
          // imdbId.
          if (extras != null) {
            streamUrl = extras.getString("streamUrl", "");
            imdbId = extras.getString("imdbid", "");
            streamName = extras.getString("stream_name", "");
            isTrailer = true;
          }
          getSupportFragmentManager().beginTransaction().replace(R.id.dw, MoviePlayerFragment.newInstance(streamUrl, streamName, imdbId, true, 1.0F, isTrailer))
              .commit();
          break;
        case Intent.ACTION_VIEW:
          // Only the data URI is used, so imdbId stays null and isTrailer false when logged.
          getSupportFragmentManager().beginTransaction().replace(R.id.dw, PlayerFragment.newInstance(getIntent().getData().toString()))
              .commit();
          break;
        case "net.dradelio.pro.actions.view_timeshift":
          getWindow().setBackgroundDrawableResource(R.drawable.bv);
          long begin = extras.getLong("timeshift_begin", 0L);
          // -1 when the intent came from createTimeshiftIntent.
          long seekTo = extras.getLong("seekTo", -1L);
          String name = extras.getString("stream_name");
          getSupportFragmentManager().beginTransaction().replace(R.id.dw,
              TimeshiftPlayerFragment.newInstance(name, getIntent().getData().toString(), begin, seekTo)).commit();
          break;
        case "net.dradelio.pro.actions.view_movie":
          if (extras != null) {
            streamUrl = extras.getString("streamUrl", "");
            streamName = extras.getString("stream_name", "");
            imdbId = extras.getString("imdbid", "");
            isTrailer = false;
          }
          getSupportFragmentManager().beginTransaction().replace(R.id.dw, MoviePlayerFragment.newInstance(streamUrl, streamName, imdbId, true, 1.0F, isTrailer))
              .commit();
          break;

        default:
          // An unknown action closes the screen, but analytics still logs after the switch.
          Toast.makeText(this, "Intent must have action", Toast.LENGTH_SHORT).show();
          finish();
          break;
      }
    }
    // Logged once the extras are read, so the event carries this movie's id and trailer flag.
    AnalyticsHelper.logMovie(analytics, imdbId, isTrailer);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // After this, onPause and onPlayerDismiss skip their handler calls.
    handler = null;
  }

  @Override
  protected void onPause() {
    super.onPause();
    pausePlayback();
    setInForeground(false);
    if (handler != null) {
      // Leaving the screen inside the two-second window cancels the auto-close, so the activity
      // stays open when it is resumed.
      handler.removeCallbacks(closeRunnable);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    resumePlayback();
    setInForeground(true);
  }

  @Override public void onPlayerDismiss() {
    Log.d(LOG_TAG, "Media ended. Closing activity");
    if (handler != null) {
      // If media ends at time t, the activity finishes at t plus 2000 ms, unless paused first.
      handler.postDelayed(closeRunnable, 2000);
    }
  }
}
