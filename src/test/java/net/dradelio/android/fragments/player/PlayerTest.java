/*
 * Robolectric tests of QHDPlayerActivity and its player fragments, streaming from a MockWebServer
 * that answers every request with one fixed WAV body. setUp registers the server URL with
 * ShadowMediaPlayer and selects player type 0, which the tests expect to give NativePlayer, while
 * type 1 gives ExoMediaPlayer. Activities launch through start, which records each controller for
 * tearDown to close. The helpers idle the main looper after each action, so posted UI work has run
 * before the assertions.
 */
package net.dradelio.android.fragments.player;

import static android.view.KeyEvent.*;
import static java.util.concurrent.TimeUnit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jtv.player.ExoMediaPlayer;
import com.jtv.player.NativePlayer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.dradelio.android.activities.QHDPlayerActivity;
import net.dradelio.pro.R;
import okhttp3.mockwebserver.*;
import okio.Buffer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
  private final MockWebServer server = new MockWebServer();
  private final List<ActivityController<?>> started = new ArrayList<>();
  private final Context ctx = RuntimeEnvironment.getApplication();
  private int code = 200;
  private String url;

  @Before public void setUp() throws Exception {
    // 4844 bytes: a 44-byte header plus 4800 data bytes, left zero by allocate.
    ByteBuffer b = ByteBuffer.allocate(4844).order(ByteOrder.LITTLE_ENDIAN);
    // Standard WAV header: RIFF size 4836 is the total minus 8, then PCM, one channel, 8000 Hz,
    // byte rate 16000 = 8000 × 2 bytes, and 16 bits; the 4800 data bytes are 2400 samples, 0.3 s
    // of silence.
    b.put("RIFF".getBytes()).putInt(4836).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
        .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
        .put("data".getBytes()).putInt(4800);
    server.setDispatcher(new Dispatcher() {
      @Override public MockResponse dispatch(RecordedRequest r) {
        // Every path gets the same bytes; each response needs a new Buffer because reading an okio
        // Buffer consumes it.
        return new MockResponse().setResponseCode(code).setBody(new Buffer().write(b.array()));
      }
    });
    // ShadowMediaPlayer reports 65000 ms for this URL to the MediaPlayer-based player, shown as
    // 01:05, although the served file itself lasts only 0.3 s.
    url = media("/s.wav", 65000);
    type(0);
  }

  @After public void tearDown() throws Exception {
    for (ActivityController<?> c : started) c.close();
    ShadowLooper.idleMainLooper();
    // MediaCodecUtil keeps decoder lookups in a static cache that would otherwise outlive this
    // test.
    MediaCodecUtil.clearDecoderInfoCache();
    server.shutdown();
  }

  private String media(String path, int ms) {
    String u = server.url(path).toString();
    // ShadowMediaPlayer looks media info up by data source, so the player must be handed exactly
    // this URL.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, Uri.parse(u)), new ShadowMediaPlayer.MediaInfo(ms, 0));
    return u;
  }

  private void type(int t) {
    PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("player_type", "" + t).commit();
  }

  private ActivityController<QHDPlayerActivity> start(Intent i) {
    ActivityController<QHDPlayerActivity> c = Robolectric.buildActivity(QHDPlayerActivity.class, i).setup();
    // The controller is recorded first, so tearDown closes the activity even if the test fails.
    started.add(c);
    ShadowLooper.idleMainLooper();
    return c;
  }

  private QHDPlayerActivity open(Intent i) { return start(i).get(); }

  private Intent movie(boolean trailer) { return QHDPlayerActivity.createMovieIntent(ctx, url, "M", "tt1", trailer); }

  private Intent view(String u) { return new Intent(Intent.ACTION_VIEW, Uri.parse(u), ctx, QHDPlayerActivity.class); }

  private static PlayerFragment frag(QHDPlayerActivity a) {
    return (PlayerFragment) a.getSupportFragmentManager().findFragmentById(R.id.dw);
  }

  private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

  private static void click(Activity a, int id, int times) {
    for (int i = 0; i < times; i++) { a.findViewById(id).performClick(); ShadowLooper.idleMainLooper(); }
  }

  private static void until(BooleanSupplier b) throws InterruptedException {
    // Each of at most 1000 rounds advances the main looper 10 ms and sleeps 2 ms so background
    // threads can progress; on timeout it just returns, so callers assert afterwards.
    for (int i = 0; i < 1000 && !b.getAsBoolean(); i++) { ShadowLooper.idleMainLooper(10, MILLISECONDS); Thread.sleep(2); }
  }

  private static void key(Activity a, int code) {
    a.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, code));
    a.dispatchKeyEvent(new KeyEvent(ACTION_UP, code));
    ShadowLooper.idleMainLooper();
  }

  @Test public void intentsShowTheirFragmentAndPlay() {
    Object[][] cases = {{movie(false), MoviePlayerFragment.class}, {movie(true), MoviePlayerFragment.class},
        {QHDPlayerActivity.createMovieIntentWithoutImdb(ctx, url, "M", false), MoviePlayerFragment.class},
        {view(url), PlayerFragment.class}, {QHDPlayerActivity.createTimeshiftIntent(ctx, "T", url, 0), TimeshiftPlayerFragment.class},
        {QHDPlayerActivity.createTimeshiftIntentWithSeek(ctx, "T", url, 0, 30000), TimeshiftPlayerFragment.class}};
    for (Object[] c : cases) {
      QHDPlayerActivity a = open((Intent) c[0]);
      assertEquals(c[1], frag(a).getClass());
      assertEquals(View.GONE, a.findViewById(R.id.h0).getVisibility());
      assertEquals("01:05", text(a, R.id.i4));
      assertTrue(frag(a).player instanceof NativePlayer);
    }
    assertEquals(30000, frag(open((Intent) cases[5][0])).player.getCurrentPosition());
    // An action the activity does not handle, "x", makes it show the toast and finish.
    QHDPlayerActivity a = open(new Intent("x", null, ctx, QHDPlayerActivity.class));
    assertEquals("Intent must have action", ShadowToast.getTextOfLatestToast());
    assertTrue(a.isFinishing());
  }

  @Test public void backAsksOnlyForMovies() {
    QHDPlayerActivity a = open(movie(false));
    // Only a non-trailer movie asks before leaving, and the negative button keeps it open.
    a.onBackPressed();
    AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(ctx.getString(R.string.gx), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
    d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertFalse(a.isFinishing());
    a.onBackPressed();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(a.isFinishing());
    // Trailer, plain view and timeshift screens finish on the first back press, with no dialog.
    for (Intent i : new Intent[] {movie(true), view(url), QHDPlayerActivity.createTimeshiftIntent(ctx, "T", url, 0)}) {
      a = open(i);
      a.onBackPressed();
      assertTrue(a.isFinishing());
    }
  }

  @Test public void endClosesWithOkUnlessPaused() throws Exception {
    // Type 1 selects ExoMediaPlayer, which decodes the real 0.3 s file, so playback ends on its
    // own.
    type(1);
    QHDPlayerActivity a = open(movie(false));
    PlayerFragment f = frag(a);
    assertTrue(f.player instanceof ExoMediaPlayer);
    until(() -> f.playbackReady);
    assertEquals(View.GONE, a.findViewById(R.id.h0).getVisibility());
    until(() -> !f.player.isPlaying());
    assertFalse(a.isFinishing());
    // The activity does not close the moment playback ends but within the next 2 s of looper time,
    // with RESULT_OK.
    ShadowLooper.idleMainLooper(2, SECONDS);
    assertTrue(a.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    type(0);
    // The 300 ms media ends within the first second; pausing before the delayed close keeps the
    // activity open 3 s later.
    ActivityController<QHDPlayerActivity> c = start(view(media("/e.wav", 300)));
    assertTrue(frag(c.get()).player instanceof NativePlayer);
    ShadowLooper.idleMainLooper(1, SECONDS);
    c.pause();
    ShadowLooper.idleMainLooper(3, SECONDS);
    assertFalse(c.get().isFinishing());
  }

  @Test public void buttonsToggleAndSeek() {
    QHDPlayerActivity a = open(movie(false));
    PlayerFragment f = frag(a);
    ImageButton play = a.findViewById(R.id.bz);
    click(a, R.id.bz, 1);
    assertFalse(f.player.isPlaying());
    assertEquals(R.drawable.ac, shadowOf(play.getDrawable()).getCreatedFromResId());
    click(a, R.id.bz, 1);
    assertTrue(f.player.isPlaying());
    assertEquals(R.drawable.aa, shadowOf(play.getDrawable()).getCreatedFromResId());
    click(a, R.id.bz, 1);
    // Seven clicks of by run past the end, and the position stops at 64999, one less than the
    // 65000 ms duration.
    click(a, R.id.by, 7);
    assertEquals(64999, f.player.getCurrentPosition());
    ShadowLooper.idleMainLooper(1, SECONDS);
    // After a second of looper time, i5 shows 64999 ms truncated to whole seconds: 64 s, 01:04.
    assertEquals("01:04", text(a, R.id.i5));
    click(a, R.id.bw, 7);
    assertEquals(0, f.player.getCurrentPosition());
  }

  @Test public void keysControlPlayback() {
    // Outside touch mode, requestFocus can give focus to views that are not focusable in touch
    // mode, as on a D-pad device.
    InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    QHDPlayerActivity a = open(movie(false));
    PlayerFragment f = frag(a);
    f.getView().requestFocus();
    key(a, KEYCODE_DPAD_RIGHT);
    // One right press jumps 10000 ms, checked within 100 ms; the left press returns to 0.
    assertEquals(10000, f.player.getCurrentPosition(), 100);
    key(a, KEYCODE_DPAD_LEFT);
    assertEquals(0, f.player.getCurrentPosition(), 100);
    key(a, KEYCODE_DPAD_DOWN);
    ShadowLooper.idleMainLooper(6, SECONDS);
    assertTrue(f.seekbar.isFocused());
    key(a, KEYCODE_DPAD_RIGHT);
    key(a, KEYCODE_DPAD_CENTER);
    // Right on the seekbar and then center seeks to 3250 ms, one twentieth of 65000, which matches
    // the default key step of an Android SeekBar.
    assertEquals(3250, f.player.getCurrentPosition(), 100);
    key(a, KEYCODE_DPAD_UP);
    assertTrue(f.getView().isFocused());
    // Starting from playing, play/pause pauses, play plays, pause pauses, play/pause plays and
    // stop stops, so isPlaying is true exactly at the odd indexes.
    int[] keys = {KEYCODE_MEDIA_PLAY_PAUSE, KEYCODE_MEDIA_PLAY, KEYCODE_MEDIA_PAUSE, KEYCODE_MEDIA_PLAY_PAUSE, KEYCODE_MEDIA_STOP};
    for (int i = 0; i < keys.length; i++) {
      key(a, keys[i]);
      assertEquals(i % 2 == 1, f.player.isPlaying());
    }
    // While stopped, the controls stay fully shown after 6 s.
    ShadowLooper.idleMainLooper(6, SECONDS);
    assertEquals(1f, f.controlRoot.getAlpha(), 0);
    key(a, KEYCODE_MEDIA_PLAY);
    // Once playing again, the controls are still shown after 4 s but hidden by 5.5 s.
    ShadowLooper.idleMainLooper(4, SECONDS);
    assertEquals(1f, f.controlRoot.getAlpha(), 0);
    ShadowLooper.idleMainLooper(1500, MILLISECONDS);
    assertEquals(0f, f.controlRoot.getAlpha(), 0);
  }

  @Test public void playsAgainAfterStop() {
    ActivityController<QHDPlayerActivity> c = start(movie(false));
    c.pause().stop().start().resume();
    ShadowLooper.idleMainLooper();
    assertTrue(frag(c.get()).playbackReady);
    assertTrue(frag(c.get()).player.isPlaying());
  }

  @Test public void error500ClosesScreen() throws Exception {
    type(1);
    code = 500;
    QHDPlayerActivity a = open(view(url));
    until(a::isFinishing);
    assertTrue(a.isFinishing());
  }

  @Test public void foregroundHoldsFocusAndScreenAndLogsView() {
    // The analytics stub is a singleton whose event list spans tests, so only events after index n
    // are compared.
    List<String> events = FirebaseAnalytics.getInstance(ctx).events;
    int n = events.size();
    ActivityController<QHDPlayerActivity> c = start(movie(true));
    assertEquals(List.of("view_trailer"), events.subList(n, events.size()));
    assertEquals("tt1", FirebaseAnalytics.getInstance(ctx).eventParams.get(n).getString("imdb_id"));
    ShadowAudioManager am = shadowOf((AudioManager) c.get().getSystemService(Context.AUDIO_SERVICE));
    ShadowAudioManager.AudioFocusRequest r = am.getLastAudioFocusRequest();
    assertEquals(AudioManager.AUDIOFOCUS_GAIN, r.durationHint);
    int keepOn = android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    // Masks out FLAG_KEEP_SCREEN_ON; pause must both abandon focus with the same listener and
    // clear this flag.
    assertEquals(keepOn, c.get().getWindow().getAttributes().flags & keepOn);
    c.pause();
    assertSame(r.listener, am.getLastAbandonedAudioFocusListener());
    assertEquals(0, c.get().getWindow().getAttributes().flags & keepOn);
  }
}
