package com.gd.sdk.dto;

/**
 * Stand-in for the GD SDK's signed-in user: an id and a token.
 */
public class User {

    private final String userId;
    private final String token;

    public User(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "User{userId=" + userId + "}";
    }
}
