// Stand-in for Facebook Login (a sign-in service, not rebuilt here): an access token and the current one.
package com.facebook;

public class AccessToken {
    private static volatile AccessToken current;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final long expiresAtMillis;

    public AccessToken(String token, String applicationId, String userId, long expiresAtMillis) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.expiresAtMillis = expiresAtMillis;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return expiresAtMillis < System.currentTimeMillis();
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Memory-only here; the Facebook SDK also caches the current token on the device and
     * broadcasts changes.
     */
    static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
