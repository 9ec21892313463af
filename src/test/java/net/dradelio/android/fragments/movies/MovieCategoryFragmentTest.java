/*
 * Tests the movie grid fragment under Robolectric against a MockWebServer. open() queues
 * responses, points the app at the server and shows the grid through onLoginComplete(). The tests
 * cover grid contents and poster loading, case-insensitive search, opening the player from a
 * filtered grid, retry of a 403, errors that arrive before the view exists, an empty catalogue,
 * and a lost connection.
 */
package net.dradelio.android.fragments.movies;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.TextView;

import net.dradelio.android.App;
import net.dradelio.android.activities.MainActivity;
import net.dradelio.android.activities.QHDPlayerActivity;
import net.dradelio.pro.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class MovieCategoryFragmentTest {
    /**
     * As a JUnit rule, the server starts before each test and shuts down after it.
     */
    @Rule public final MockWebServer server = new MockWebServer();
    private final App app = (App) RuntimeEnvironment.getApplication();
    private MainActivity a;

    private static MockResponse ok(String body) { return new MockResponse().setBody(body); }

    /**
     * Poster URLs are absolute on the mock server, while stream URLs are relative and are expected
     * to resolve against the base URL, e.g. files/a.wav.
     */
    private MockResponse movies() {
        String u = server.url("/").toString();
        return ok("[{\"id\":1,\"title\":\"Lone Star\",\"imdbId\":\"tt1\",\"imageUrl\":\"" + u + "p1.jpg\",\"streamUrl\":\"files/s.wav\"},"
                + "{\"id\":2,\"title\":\"Alien\",\"imdbId\":\"tt2\",\"imageUrl\":\"" + u + "p2.jpg\",\"streamUrl\":\"files/a.wav\"}]");
    }

    private void open(MockResponse... rs) {
        for (MockResponse r : rs) server.enqueue(r);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("base_url", server.url("/").toString()).commit();
        app.getApi().reset(() -> {});
        // Responses are queued and the base URL is set before the activity is built, so the first
        // request already finds them.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.onLoginComplete();
    }

    /**
     * Unlike a failing wait, this one returns silently after about 3 s; the assertions that follow
     * catch a timeout.
     */
    private void await(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(getMainLooper()).idle();
            if (c.getAsBoolean()) return;
            Thread.sleep(10);
        }
    }

    private GridView grid() { return a.findViewById(R.id.e0); }

    private List<String> titles() {
        shadowOf(getMainLooper()).idle();
        List<String> t = new ArrayList<>();
        // Only children laid out in the grid are read, so the list holds the titles currently
        // shown, in grid order.
        for (int i = 0; i < grid().getChildCount(); i++) t.add(((TextView) grid().getChildAt(i).findViewById(R.id.jr)).getText().toString());
        return t;
    }

    private String message() { return ((TextView) a.findViewById(R.id.fj)).getText().toString(); }

    private void search(String s) { a.getSearchEditText().setText(s); }

    @Test
    public void gridShowsEveryMovieWithPosterAndFirstSelected() throws Exception {
        app.getPreferences().setSession("tok", "user");
        // Fail-fast answers 404 once the queue is empty, so poster requests after the movie list
        // get an immediate answer instead of waiting.
        QueueDispatcher d = new QueueDispatcher();
        d.setFailFast(new MockResponse().setResponseCode(404));
        server.setDispatcher(d);
        open(movies());
        await(() -> grid().getChildCount() == 2);
        assertEquals(List.of("Lone Star", "Alien"), titles());
        assertEquals(0, grid().getSelectedItemPosition());
        assertNull(ShadowToast.getLatestToast());
        RecordedRequest r = server.takeRequest();
        assertEquals("/movies?category=0", r.getPath());
        assertEquals("tok", r.getHeader("Authorization"));
        Set<String> p = new HashSet<>();
        while (p.size() < 2) p.add(server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertEquals(Set.of("/p1.jpg", "/p2.jpg"), p);
    }

    @Test
    public void searchKeepsMatchingTitlesInAnyCase() throws Exception {
        open(movies());
        await(() -> grid().getChildCount() == 2);
        // "sTaR" keeps only "Lone Star", so matching ignores case; an empty search shows both
        // titles again.
        search("sTaR");
        assertEquals(List.of("Lone Star"), titles());
        search("");
        assertEquals(List.of("Lone Star", "Alien"), titles());
    }

    @Test
    public void selectingFilteredMovieOpensPlayer() throws Exception {
        open(movies());
        await(() -> grid().getChildCount() == 2);
        search("alien");
        shadowOf(getMainLooper()).idle();
        // After filtering, position 0 is Alien, whose stream URL, name and imdb id must reach the
        // player intent.
        grid().performItemClick(grid().getChildAt(0), 0, grid().getItemIdAtPosition(0));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(QHDPlayerActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("net.dradelio.pro.actions.view_movie", i.getAction());
        assertEquals(server.url("/files/a.wav").toString(), i.getStringExtra("streamUrl"));
        assertEquals("Alien", i.getStringExtra("stream_name"));
        assertEquals("tt2", i.getStringExtra("imdbid"));
    }

    @Test
    public void forbiddenIsRetriedOnceAfterThreeSeconds() throws Exception {
        open(new MockResponse().setResponseCode(403), new MockResponse().setResponseCode(403));
        ShadowLooper l = shadowOf(getMainLooper());
        // Waits until a task is scheduled more than 2 s ahead, i.e. the pending retry, and checks
        // that only one request has been made so far, with no message yet.
        await(() -> l.getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 2000);
        assertEquals(1, server.getRequestCount());
        assertEquals("", message());
        // Advancing the clock by 3 s runs the retry; its 403 is the last retry and shows c_.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        await(() -> message().length() > 0);
        assertEquals(app.getString(R.string.c_), message());
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void failureBeforeTheViewShowsOnceItExists() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        // The first pass gets the queued 500 and expects bp; the second runs after the server was
        // shut down and expects cb.
        for (int text : new int[] {R.string.bp, R.string.cb}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("base_url", server.url("/").toString()).commit();
            app.getApi().reset(() -> {});
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
            a = c.get();
            shadowOf(getMainLooper()).idle();
            // The fragment is added while the activity is only created, so its answer can arrive
            // before the message view exists.
            a.getSupportFragmentManager().beginTransaction().add(R.id.main_container, MovieCategoryFragment.newInstance(0)).commitNow();
            // Waits until the answer has been posted to the main looper, then runs it.
            for (int i = 0; i < 300 && shadowOf(getMainLooper()).isIdle(); i++) Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
            assertNull(a.findViewById(R.id.fj));
            // Once the activity is started and resumed, the failure that arrived earlier is shown.
            c.start().resume();
            assertEquals(app.getString(text), message());
            server.shutdown();
        }
    }

    @Test
    public void otherErrorsEmptyCatalogueAndNoConnection() throws Exception {
        open(new MockResponse().setResponseCode(500));
        await(() -> message().length() > 0);
        assertEquals(app.getString(R.string.bp), message());
        // Each open() builds a fresh activity; an empty list gives the no_movies toast instead of
        // a message.
        open(ok("[]"));
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.no_movies), ShadowToast.getTextOfLatestToast());
        // Nothing is queued and the server is shut down, so the request cannot connect and cb is
        // shown.
        open();
        server.shutdown();
        await(() -> message().length() > 0);
        assertEquals(app.getString(R.string.cb), message());
    }
}
