package com.jtv.android.api.callbacks;

/**
 * Result of a login. Errors carry the backend's code (0 unknown code or user, 2 wrong password, 3
 * other, 4 expired, 5 blocked, 7 too many devices, 8 code in use) and its message.
 */
public interface LoginCallback {
    void onLoginSuccess();

    void onLoginError(int error, String message);
}
