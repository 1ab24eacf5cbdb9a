// Stand-in for Facebook Login (a sign-in service, not rebuilt here): starts the login screen
// for result and registers the callback that receives its answer.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginManager {
    private static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    private final Set<String> permissions = Collections.synchronizedSet(new LinkedHashSet<String>());

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Accepts any permission names, whereas the Facebook SDK throws here on publish permissions.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        ArrayList<String> list = permissions == null
                ? new ArrayList<String>() : new ArrayList<String>(permissions);
        synchronized (this.permissions) {
            this.permissions.clear();
            this.permissions.addAll(list);
        }
        activity.startActivityForResult(
                new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", list),
                REQUEST_CODE);
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        if (!(manager instanceof CallbackManager.Impl)) {
            throw new IllegalArgumentException("use CallbackManager.Factory.create()");
        }
        ((CallbackManager.Impl) manager).register(REQUEST_CODE, callback, permissions);
    }

    public void logOut() {
        // Clears only the current token; the Facebook SDK's logOut also clears the current
        // profile.
        CallbackManager.Impl.clearCurrentAccessToken();
    }
}
