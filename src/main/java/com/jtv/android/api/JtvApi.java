/*
 * Talks to the backend over Retrofit. Each public method enqueues one call on the Service built
 * from the base URL in the settings, and the executor set in createService hands every answer to
 * the main thread. Calls that need the session attach the stored token, read fresh from the
 * preferences on each request. A login stores the new session through LoginResult before telling
 * the login callback. reset rebuilds the Service so a changed base URL takes effect, and
 * resolveStreamUrl turns a movie's stream path into an absolute address using the locally selected
 * Server.
 */
package com.jtv.android.api;

import android.os.Handler;
import android.os.Looper;

import com.activeandroid.query.Select;
import com.jtv.android.api.callbacks.LoginCallback;
import com.jtv.android.callbacks.ResetCallback;
import com.jtv.android.models.AuthResponse;
import com.jtv.android.models.Movie;
import com.jtv.android.models.Server;
import com.jtv.android.utils.AppPreferences;

import java.net.URI;
import java.util.List;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app's backend client over Retrofit, at the base URL of the settings. Requests that need the
 * session carry its token; answers arrive on the main thread.
 */
public class JtvApi implements ApiClient {
    /** Login error for anything the backend did not name: the message says what. */
    public static final int ERROR_OTHER = 3;

    /**
     * Source of the base URL and the session; both are read again on each use rather than kept
     * here.
     */
    private final AppPreferences preferences;
    /**
     * Replaced whole by reset, so later requests use the base URL read at that moment.
     */
    private Service service;
    /**
     * Read when a login answer arrives, not when the login is sent, so the callback set last
     * receives the result.
     */
    private LoginCallback loginCallback;

    /**
     * Endpoints are relative to the base URL; the two token-bearing ones send the raw stored token
     * as the Authorization header with no scheme prefix.
     */
    interface Service {
        @FormUrlEncoded
        @POST("login/code")
        Call<LoginResponse> loginWithCode(@Field("code") String code);

        @FormUrlEncoded
        @POST("login/username")
        Call<LoginResponse> loginWithUsername(@Field("username") String username, @Field("password") String password);

        @GET("servers")
        Call<List<Server>> servers(@Header("Authorization") String token);

        @FormUrlEncoded
        @POST("register")
        Call<AuthResponse> register(@Field("email") String email, @Field("password") String password,
                                    @Field("fullName") String fullName, @Field("country") String country);

        @GET("movies")
        Call<List<Movie>> movies(@Header("Authorization") String token, @Query("category") int category);
    }

    /** A login answer: a token on success, else the error code and message. */
    static class LoginResponse {
        /**
         * Gson leaves fields absent from the JSON at their initial value, so an answer with
         * neither a token nor an error field is reported as ERROR_OTHER.
         */
        int error = ERROR_OTHER;
        String message;
        String token;
        String username;
    }

    public JtvApi(AppPreferences preferences) {
        this.preferences = preferences;
        service = createService();
    }

    /**
     * Because of the callback executor below, every Callback handed to this service runs on the UI
     * thread, including those passed in by callers of loadServers, register and getMovies.
     */
    private Service createService() {
        return new Retrofit.Builder()
                .baseUrl(preferences.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    private final Handler handler = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .build()
                .create(Service.class);
    }

    /**
     * The token is null before any login; it is replaced by an empty string so the header value is
     * never null.
     */
    private String token() {
        String token = preferences.getAccount().getToken();
        return token != null ? token : "";
    }

    @Override
    public void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    @Override
    public void loginWithCode(String code) {
        // Each login gets its own LoginResult, so two logins in flight each report separately to
        // whatever callback is current.
        service.loginWithCode(code).enqueue(new LoginResult());
    }

    @Override
    public void loginWithUsername(String username, String password) {
        service.loginWithUsername(username, password).enqueue(new LoginResult());
    }

    @Override
    public void loadServers(Callback<List<Server>> callback) {
        service.servers(token()).enqueue(callback);
    }

    @Override
    public void reset(final ResetCallback callback) {
        // Rebuilding reads the base URL again, which picks up a value changed in the settings.
        service = createService();
        // Posting rather than calling directly means the callback always runs on the main thread
        // and only after reset has returned, even when reset itself runs on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete();
            }
        });
    }

    public void register(String email, String password, String fullName, String countryCode,
                         Callback<AuthResponse> callback) {
        service.register(email, password, fullName, countryCode).enqueue(callback);
    }

    /**
     * Category 0 is every movie.
     */
    public void getMovies(int categoryId, Callback<List<Movie>> callback) {
        service.movies(token(), categoryId).enqueue(callback);
    }

    /**
     * The address another device can play: a relative stream path is resolved against the
     * selected server, or the backend when none is selected.
     */
    public String resolveStreamUrl(String url) {
        // Takes the stored Server whose selected column is 1; executeSingle gives null when no row
        // matches.
        Server server = new Select().from(Server.class).where("selected = ?", 1).executeSingle();
        String base = server != null ? server.getUrl() : preferences.getBaseUrl();
        // Standard URI resolution: with a base ending in "/api/" and the path "movies/a.mp4" the
        // result ends in "/api/movies/a.mp4"; an absolute url comes back unchanged, and a base
        // without a trailing slash loses its last segment.
        return URI.create(base).resolve(url).toString();
    }

    /** Keeps the session of a successful login and reports to the login callback of that moment. */
    private class LoginResult implements Callback<LoginResponse> {
        @Override
        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
            // Retrofit converts a body only for successful HTTP statuses, so body is null
            // otherwise and the error branch reports the HTTP code under ERROR_OTHER.
            LoginResponse body = response.body();
            // A token alone decides success; the error field is not looked at in that case.
            if (body != null && body.token != null) {
                // The session is stored before the callback, so code reacting to success already
                // sees the new account.
                preferences.setSession(body.token, body.username);
                if (loginCallback != null) loginCallback.onLoginSuccess();
            } else if (loginCallback != null) {
                if (body != null) loginCallback.onLoginError(body.error, body.message);
                else loginCallback.onLoginError(ERROR_OTHER, "HTTP " + response.code());
            }
        }

        @Override
        public void onFailure(Call<LoginResponse> call, Throwable t) {
            // Covers network and conversion failures; the message may be null.
            if (loginCallback != null) loginCallback.onLoginError(ERROR_OTHER, t.getMessage());
        }
    }
}
