// Stand-in for Google Sign-In (a sign-in service, not rebuilt here): reads the sign-in screen's
// answer from the result intent's extras and remembers the last signed-in account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private static volatile GoogleSignInAccount lastSignedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra("idToken");
        if (idToken == null) {
            int code = data == null ? 12501 : data.getIntExtra("statusCode", 12501);
            return Task.forException(new ApiException(code, "sign in failed: " + code));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(
                data.getStringExtra("id"),
                data.getStringExtra("email"),
                data.getStringExtra("displayName"),
                idToken);
        lastSignedIn = account;
        return Task.forResult(account);
    }

    /**
     * Held only in memory and ignores context; Google Sign-In keeps the last account in app
     * storage across restarts.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }

    static void setLastSignedInAccount(GoogleSignInAccount account) {
        lastSignedIn = account;
    }
}
