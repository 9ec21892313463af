/*
 * Told on the main thread once the API client has been rebuilt.
 */
package com.jtv.android.callbacks;

public interface ResetCallback {
    void onComplete();
}
