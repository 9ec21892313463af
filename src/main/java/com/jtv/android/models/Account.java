package com.jtv.android.models;

/**
 * The signed-in account. A user who never logged in has an empty username and no token.
 */
public class Account {
    private final String username;
    private final String token;

    public Account(String username, String token) {
        this.username = username;
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
