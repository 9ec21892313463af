package com.jtv.android.api;

import com.jtv.android.api.callbacks.LoginCallback;
import com.jtv.android.callbacks.ResetCallback;
import com.jtv.android.models.Server;

import java.util.List;

import retrofit2.Callback;

/**
 * The login part of the backend client. Login results go to the callback set last, on the main
 * thread.
 */
public interface ApiClient {
    void setLoginCallback(LoginCallback callback);

    void loginWithCode(String code);

    void loginWithUsername(String username, String password);

    void loadServers(Callback<List<Server>> callback);

    /**
     * Rebuilds the client for the current session, then calls back on the main thread.
     */
    void reset(ResetCallback callback);
}
