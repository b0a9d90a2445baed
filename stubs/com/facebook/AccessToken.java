// Stand-in for the Facebook SDK's AccessToken: the signed-in user's token, with the profile that
// the sign-in screen returned, kept as the current token until logOut.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    /**
     * Kept only in memory, so a restart signs out; the Facebook SDK caches the token on the
     * device.
     */
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final JSONObject profile;
    private final long expiresAt;

    public AccessToken(String token, String userId, JSONObject profile, long expiresAt) {
        this.token = token;
        this.userId = userId;
        this.profile = profile;
        this.expiresAt = expiresAt;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    JSONObject getProfile() {
        return profile;
    }
}
