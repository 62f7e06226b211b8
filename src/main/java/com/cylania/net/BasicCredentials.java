/*
 * Immutable pair of user name and password, fixed at construction. Neither value is checked, so
 * null or empty values pass through unchanged.
 */
package com.cylania.net;

/**
 * User name and password sent as an HTTP basic Authorization header.
 */
public class BasicCredentials {

    private final String username;
    private final String password;

    public BasicCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
