package com.jtv.player.error;

/** A playback error with a numeric code (e.g. the HTTP response code of a failed stream request). */
public class PlayerException extends Exception {

    private final int errorCode;

    public PlayerException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
