package net.dradelio.android.fragments.main.login;

/**
 * Implemented by the activity hosting the login screens.
 */
public interface LoginProgressListener {
    void onLoginStarted();

    void onLoginFailed();

    void onLoginComplete();
}
