// Stand-in for Facebook Login (a sign-in service, not rebuilt here): routes activity results
// to the callback registered for that request code, reading the login screen's answer from the extras.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** Implementation keeping callbacks by request code; LoginManager registers through register(). */
    final class Impl implements CallbackManager {
        private static final long SIXTY_DAYS_MILLIS = 60L * 24 * 60 * 60 * 1000;

        private final Map<Integer, FacebookCallback<LoginResult>> callbacks =
                new HashMap<Integer, FacebookCallback<LoginResult>>();
        private final Map<Integer, Set<String>> permissions = new HashMap<Integer, Set<String>>();

        Impl() {
        }

        /** loginPermissions is the login's live permission set, read when the result arrives. */
        public synchronized void register(int requestCode, FacebookCallback<LoginResult> callback,
                Set<String> loginPermissions) {
            callbacks.put(requestCode, callback);
            permissions.put(requestCode, loginPermissions);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            FacebookCallback<LoginResult> callback;
            Set<String> loginPermissions;
            synchronized (this) {
                callback = callbacks.get(requestCode);
                loginPermissions = permissions.get(requestCode);
            }
            if (callback == null) {
                return false;
            }
            String error = data == null ? null : data.getStringExtra("error");
            String token = data == null ? null : data.getStringExtra("access_token");
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (token != null) {
                // The 60-day fallback expiry and the plain extras read here are this stub's own;
                // the Facebook SDK parses a login result object instead.
                long expiresAt = data.getLongExtra("expires_at",
                        System.currentTimeMillis() + SIXTY_DAYS_MILLIS);
                AccessToken accessToken = new AccessToken(token, data.getStringExtra("application_id"),
                        data.getStringExtra("user_id"), expiresAt);
                AccessToken.setCurrentAccessToken(accessToken);
                // Granted permissions are just a copy of those last requested; the Facebook SDK
                // instead takes the requested ones that the new token actually carries.
                callback.onSuccess(new LoginResult(accessToken, copy(loginPermissions)));
            } else {
                callback.onError(new FacebookException("no access token"));
            }
            return true;
        }

        /** Lets LoginManager (another package) clear the current token on logOut. */
        public static void clearCurrentAccessToken() {
            AccessToken.setCurrentAccessToken(null);
        }

        private static Set<String> copy(Set<String> source) {
            if (source == null) {
                return new LinkedHashSet<String>();
            }
            synchronized (source) {
                return new LinkedHashSet<String>(source);
            }
        }
    }
}
