package com.jtv.android.models;

/**
 * Answer to a registration: status 1 registered, -1 email already taken, anything else comes with
 * a message.
 */
public class AuthResponse {
    public int status;
    public String message;
}
