/*
 * Drives MainActivity's login, register and settings screens under Robolectric against a
 * MockWebServer. Each test calls start(), which points the app at the mock server before building
 * the activity. Tests queue responses in the order the app will request them, then check field
 * errors, button state, stored servers, started services and recorded requests. Work posted from
 * background threads runs only when idle() drains the main looper, so await() polls and drains
 * together.
 */
package net.dradelio.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.*;
import android.view.View;
import android.widget.*;
import androidx.test.platform.app.InstrumentationRegistry;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.jtv.android.models.Server;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import net.dradelio.android.activities.*;
import net.dradelio.android.fragments.movies.MovieCategoryFragment;
import net.dradelio.android.services.*;
import net.dradelio.pro.R;
import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, which down()
     * shuts down.
     */
    MockWebServer server = new MockWebServer();
    App app = (App) RuntimeEnvironment.getApplication();
    MainActivity a;
    org.robolectric.android.controller.ActivityController<MainActivity> c;

    @After
    public void down() throws Exception {
        server.shutdown();
    }

    void start() {
        // The base URL is committed and the API reset before the activity is built, so every
        // request from the activity goes to this test's server.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("base_url", server.url("/").toString()).commit();
        app.getApi().reset(() -> {});
        // Leaving touch mode lets requestFocus() and isFocused() behave as they do when the app is
        // driven by keys, which the focus assertions rely on.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        a = (c = Robolectric.buildActivity(MainActivity.class).setup()).get();
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 300 times at 10 ms intervals (about 3 s), draining the main looper each time so
     * that posted callbacks run, then fails if the condition still does not hold.
     */
    void await(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 300 && !c.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(c.getAsBoolean());
    }

    <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    void click(int id) {
        v(id).performClick();
        idle();
    }

    void enqueue(String... bodies) {
        // Each body becomes one 200 response; the server hands them out in the order they were
        // queued.
        for (String b : bodies) server.enqueue(new MockResponse().setBody(b));
    }

    EditText type(int id, String s) {
        EditText e = v(id);
        e.setText(s);
        // The error is cleared so that err() afterwards shows only what the next submission set.
        e.setError(null);
        return e;
    }

    String err(int id) {
        TextView t = v(id);
        // Returns null both when the view is absent and when it has no error.
        return t == null || t.getError() == null ? null : t.getError().toString();
    }

    String s(int res) {
        return app.getString(res);
    }

    /**
     * Fills the co and cp fields, clicks fd, and returns the errors of the two fields in that
     * order.
     */
    String[] userLogin(String name, String pass) {
        type(R.id.co, name);
        type(R.id.cp, pass);
        click(R.id.fd);
        return new String[] {err(R.id.co), err(R.id.cp)};
    }

    boolean movies() {
        return a.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MovieCategoryFragment;
    }

    String x(int n) {
        // Builds a string of n characters, used for the length boundaries, e.g. x(129) has 129
        // characters.
        return "x".repeat(n);
    }

    @Test
    public void selectorOpensEachScreenAndBackRestoresFocus() {
        start();
        assertTrue(v(R.id.b0).isFocused());
        // Each pair is a button to click and a view that must appear on the screen it opens and be
        // gone after back.
        int[][] cases = {{R.id.b0, R.id.cn}, {R.id.b1, R.id.co}, {R.id.b4, R.id.ct}};
        for (int[] k : cases) {
            assertTrue(v(k[0]).requestFocus());
            click(k[0]);
            assertNotNull(v(k[1]));
            a.onBackPressed();
            idle();
            assertNull(v(k[1]));
            assertTrue(v(k[0]).isFocused());
        }
        v(R.id.i_).requestFocus();
        click(R.id.i_);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), i.getComponent().getClassName());
        // Pausing and resuming stands in for returning from the settings activity; focus must come
        // back to i_.
        c.pause().resume();
        assertTrue(v(R.id.i_).isFocused());
    }

    @Test
    public void codeLogin() throws Exception {
        start();
        click(R.id.b0);
        type(R.id.cn, "12345");
        // A five-digit code is refused locally: the field error appears and no request is sent.
        click(R.id.fe);
        assertEquals(s(R.string.d4), err(R.id.cn));
        assertEquals(0, server.getRequestCount());
        enqueue("{\"error\":0,\"message\":\"m\"}");
        type(R.id.cn, "123456");
        // Clicking without idling lets the test see the state while the request is still in
        // flight: the button disabled and the progress view visible.
        v(R.id.fe).performClick();
        assertFalse(v(R.id.fe).isEnabled());
        assertEquals(View.VISIBLE, v(R.id.login_progress).getVisibility());
        await(() -> err(R.id.cn) != null);
        assertEquals(s(R.string.by), err(R.id.cn));
        assertTrue(v(R.id.fe).isEnabled());
        assertEquals(View.GONE, v(R.id.login_progress).getVisibility());
        RecordedRequest r = server.takeRequest();
        assertEquals("POST /login/code", r.getMethod() + " " + r.getPath());
        assertEquals("code=123456", r.getBody().readUtf8());
        // Three responses are queued for the second attempt, the middle one a 500; the test still
        // expects the movie screen and the bk toast.
        enqueue("{\"token\":\"t\"}");
        server.enqueue(new MockResponse().setResponseCode(500));
        enqueue("[]");
        click(R.id.fe);
        await(this::movies);
        assertTrue(ShadowToast.showedToast(s(R.string.bk)));
    }

    @Test
    public void usernameRules() throws Exception {
        start();
        click(R.id.b1);
        // Username lengths 4 and 129 are refused while 5 and 128 pass; password lengths 4 and 129
        // are refused. When the username fails, the password gets no error even though it is also
        // 4 characters long.
        assertArrayEquals(new String[] {s(R.string.gr), null}, userLogin(x(4), x(4)));
        assertArrayEquals(new String[] {s(R.string.gq), null}, userLogin(x(129), x(129)));
        assertArrayEquals(new String[] {null, s(R.string.gt)}, userLogin(x(5), x(4)));
        assertArrayEquals(new String[] {null, s(R.string.gu)}, userLogin(x(128), x(129)));
        assertEquals(0, server.getRequestCount());
        // With the server shut down, a valid submission reaches the network and fails, giving the
        // cd error once fd is enabled again.
        server.shutdown();
        userLogin(x(128), x(5));
        await(() -> v(R.id.fd).isEnabled());
        assertEquals(s(R.string.cd), err(R.id.co));
    }

    @Test
    public void usernameLogin() throws Exception {
        start();
        click(R.id.b1);
        enqueue("{\"error\":2,\"message\":\"m\"}");
        userLogin("user1", "wrong");
        await(() -> v(R.id.fd).isEnabled());
        assertEquals(s(R.string.bi), err(R.id.cp));
        // The queued responses are the login answer with its token, a list of two servers, and an
        // empty list.
        enqueue("{\"token\":\"tk\",\"username\":\"user1\"}", "[{\"name\":\"A\",\"url\":\"http://a/\"},{\"name\":\"B\",\"url\":\"http://b/\"}]", "[]");
        userLogin("user1", "right");
        await(this::movies);
        // The first recorded request belongs to the refused attempt and is skipped.
        server.takeRequest();
        assertEquals("username=user1&password=right", server.takeRequest().getBody().readUtf8());
        RecordedRequest r = server.takeRequest();
        // The Authorization header carries the bare token "tk" from the login answer.
        assertEquals("GET /servers tk", r.getMethod() + " " + r.getPath() + " " + r.getHeader("Authorization"));
        List<Server> list = new Select().from(Server.class).execute();
        assertEquals(2, list.size());
        assertEquals("http://a/", list.get(0).getUrl());
        // The first server in the list is stored as selected, and the second as not selected.
        assertTrue(list.get(0).isSelected());
        assertFalse(list.get(1).isSelected());
        // Both services are started, in this order.
        assertEquals(BindFirebaseWithUserService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(SelectServerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, v(R.id.search).getVisibility());
    }

    /**
     * Fills the form, selects the spinner position and clears any old spinner error, then submits.
     * Returns the first error among ct, cp and cq, otherwise the spinner's error as a string,
     * which is "null" when there is none.
     */
    String register(String mail, int country, String p1, String p2) {
        type(R.id.ct, mail);
        type(R.id.cp, p1);
        type(R.id.cq, p2);
        Spinner sp = v(R.id.c3);
        sp.setSelection(country);
        idle();
        ((TextView) sp.getSelectedView()).setError(null);
        click(R.id.b4);
        for (int id : new int[] {R.id.ct, R.id.cp, R.id.cq}) if (err(id) != null) return err(id);
        return ((TextView) sp.getSelectedView()).getError() + "";
    }

    @Test
    public void registerRules() {
        start();
        click(R.id.b4);
        assertEquals(s(R.string.bq), register("", 1, "abcde", "abcde"));
        assertEquals(s(R.string.bu), register("a@b", 1, "abcde", "abcde"));
        assertEquals(s(R.string.bt), register("abc@d." + x(123), 1, "abcde", "abcde"));
        assertEquals(s(R.string.br), register("abcd@ef", 1, "abcde", "abcde"));
        assertEquals(s(R.string.br), register("ab@cd.ef", 1, "abcde", "abcde"));
        // Position 0 of the spinner is refused with "Not selected".
        assertEquals("Not selected", register("abc@d.ef", 0, "abcde", "abcde"));
        assertEquals(s(R.string.gt), register("abc@d.ef", 1, "abcd", "abcd"));
        assertEquals(s(R.string.gs), register("abc@d.ef", 1, "abcde", "abcdf"));
        assertEquals(s(R.string.gs), register("j.d@d.ef", 1, "abcde", "abcdf"));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void registerWithNearestCountry() throws Exception {
        // With both location permissions granted and a last known position of 46.5, 2.5, the
        // country spinner is expected to open on France.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(46.5);
        l.setLongitude(2.5);
        shadowOf((LocationManager) app.getSystemService("location")).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
        start();
        click(R.id.b4);
        assertEquals("France", ((Spinner) v(R.id.c3)).getSelectedItem());
        type(R.id.cs, "Jo Doe");
        TextView info = v(R.id.ji);
        // Four submissions each take one response: a 500, status -1, status 7 with a message, and
        // status 1. These map in order to cb, bs, the server's own message "Nope", and d9.
        server.enqueue(new MockResponse().setResponseCode(500));
        enqueue("{\"status\":-1}", "{\"status\":7,\"message\":\"Nope\"}", "{\"status\":1}");
        String[] texts = {s(R.string.cb), s(R.string.bs), "Nope", s(R.string.d9)};
        for (String t : texts) {
            register("joe@mail.com", ((Spinner) v(R.id.c3)).getSelectedItemPosition(), "secret", "secret");
            await(() -> v(R.id.b4).isEnabled());
            assertEquals(t, info.getText().toString());
        }
        // The first request is form-encoded: "@" becomes %40, the space becomes %20, and the
        // country is sent as its code FR.
        assertEquals("email=joe%40mail.com&password=secret&fullName=Jo%20Doe&country=FR", server.takeRequest().getBody().readUtf8());
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        // After the dialog is dismissed, the registered email is already in the co field.
        assertEquals("joe@mail.com", ((EditText) v(R.id.co)).getText().toString());
        a.onBackPressed();
        idle();
        assertTrue(v(R.id.b0).isShown());
    }

    /** Waits for an answer to reach the main thread, then runs it. */
    void delivered() throws Exception {
        idle();
        // Sleeps while the looper has nothing queued, up to about 3 s, so that a late answer has
        // time to be posted before the final drain.
        for (int i = 0; i < 300 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        idle();
    }

    MockResponse late(String body) {
        // Holding back the headers for 300 ms leaves time to leave the screen before the answer
        // arrives.
        return new MockResponse().setBody(body).setHeadersDelay(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void answersAfterLeavingAScreen() throws Exception {
        start();
        click(R.id.b0);
        server.enqueue(late("{\"error\":0}"));
        type(R.id.cn, "123456");
        v(R.id.fe).performClick();
        // The screen is left before its answer arrives; the late answer must not break what
        // follows.
        a.onBackPressed();
        delivered();
        for (int screen : new int[] {R.id.b0, R.id.b1}) {
            click(screen);
            // Two more requests are expected, the login and the server list; the list answer
            // arrives late.
            int n = server.getRequestCount() + 2;
            enqueue("{\"token\":\"t\"}");
            server.enqueue(late("[{\"url\":\"http://" + screen + "/\"}]"));
            if (screen == R.id.b0) {
                type(R.id.cn, "123456");
                click(R.id.fe);
            } else userLogin("user1", "right");
            await(() -> server.getRequestCount() == n);
            a.onBackPressed();
            delivered();
            // The server from the late list is still stored after leaving the screen, but the
            // movie screen is not opened.
            assertEquals("http://" + screen + "/", new Select().from(Server.class).<Server>executeSingle().getUrl());
            assertFalse(movies());
        }
        click(R.id.b4);
        server.enqueue(late("{\"status\":1}"));
        register("joe@mail.com", 1, "secret", "secret");
        a.onBackPressed();
        delivered();
        // A late successful registration shows no dialog once its screen has been left.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsChangePreferences() {
        start();
        click(R.id.i_);
        // Builds the settings activity from the intent that clicking i_ started.
        PreferenceActivity s = Robolectric.buildActivity(SettingsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(0, app.getPreferences().getPlayerType());
        assertFalse(app.getPreferences().isCastEnabled());
        ((ListPreference) s.findPreference("player_type")).setValue("1");
        ((CheckBoxPreference) s.findPreference("cast_enabled")).setChecked(true);
        // Changes made through the preference widgets show up in the app's preferences right away.
        assertEquals(1, app.getPreferences().getPlayerType());
        assertTrue(app.getPreferences().isCastEnabled());
    }

    @Test
    public void selectServerPicksFirstAnswering() throws Exception {
        // Binding to port 0 and closing the socket gives a local port that refuses connections, so
        // the first server cannot answer.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        server.enqueue(new MockResponse());
        Gson g = new Gson();
        String[] urls = {"http://127.0.0.1:" + closed.getLocalPort() + "/", server.url("/").toString()};
        // Each URL is saved as a Server, and only the first is marked selected; the == test is
        // true only for urls[0].
        for (String u : urls) g.fromJson("{\"selected\":" + (u == urls[0]) + ",\"url\":\"" + u + "\"}", Server.class).save();
        // The intent is handled synchronously, so the stored servers can be checked right after
        // this line.
        Robolectric.buildIntentService(SelectServerService.class).create().handleIntent();
        List<Server> list = new Select().from(Server.class).execute();
        assertFalse(list.get(0).isSelected());
        assertTrue(list.get(1).isSelected());
    }
}
