/*
 * Bridges a Unity game to the Wemix auth SDK. Each public method is called from Unity with an
 * Activity and plain strings, and forwards the call to WemixSdk or the WemixAuthManager singleton.
 * Results go back through UnityPlayer.UnitySendMessage to the scene object named "WemixManager".
 * Asynchronous calls pass an anonymous WemixCallback: onError sends error.toJson() to an
 * "...Error" method and onSuccess sends value.toJson() to the matching "...Success" method.
 * Rejected arguments are reported through callBadParamError before any SDK call, and the class
 * keeps no state of its own.
 */
package com.talvevik.wemixauth.plugin;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.talvevik.wemixauth.a2a.ErrorCause;
import com.talvevik.wemixauth.a2a.WemixAuthManager;
import com.talvevik.wemixauth.a2a.WemixCallback;
import com.talvevik.wemixauth.a2a.WemixError;
import com.talvevik.wemixauth.a2a.WemixResponse;
import com.talvevik.wemixauth.a2a.WemixSdk;
import com.talvevik.wemixauth.a2a.data.AuthResultWithUserInfo;
import com.talvevik.wemixauth.a2a.data.SignPayload;
import com.talvevik.wemixauth.a2a.data.SignResult;
import com.talvevik.wemixauth.a2a.data.WemixUser;

import org.jetbrains.annotations.NotNull;

public class UnityWemixManager {
    /**
     * Defaults isDevelop to false, so callers get the non-development setup unless they use the
     * four-argument overload.
     */
    public void init(final Activity activity, final String clientId, final String baseUrl) {
        init(activity, clientId, baseUrl, false);
    }

    public void init(final Activity activity, final String clientId, final String baseUrl, final boolean isDevelop) {
        final String objectName = "WemixManager";
        final String callbackSuccess = "OnInitSuccess";
        final String callbackError = "OnInitError";

        // Only the two strings are checked here. A null or empty clientId or baseUrl sends
        // BadParameter to OnInitError and never reaches WemixSdk.init, while the activity is
        // passed on unchecked.
        if (clientId == null || clientId.isEmpty() || baseUrl == null || baseUrl.isEmpty()) {
            callBadParamError(callbackError);
            return;
        }

        final WemixResponse response = WemixSdk.init(activity, clientId, baseUrl, isDevelop);
        // Success depends only on the reason being ErrorCause.SdkInitSuccess. For any other reason
        // the same response JSON goes to OnInitError instead.
        if (response.getReason() == ErrorCause.SdkInitSuccess) {
            UnityPlayer.UnitySendMessage(objectName, callbackSuccess, response.toJson());
            return;
        }

        UnityPlayer.UnitySendMessage(objectName, callbackError, response.toJson());
    }

    public void isDeveloperModeEnabled(final Activity activity) {
        final String objectName = "WemixManager";
        final String callback = "OnDeveloperModeEnabled";
        // Replies at once with the literal string "true" or "false", because UnitySendMessage
        // carries only a string. isDontKeepActivitiesEnabled below works the same way.
        UnityPlayer.UnitySendMessage(objectName, callback, WemixSdk.isDeveloperModeEnabled(activity) ? "true" : "false");
    }

    public void isDontKeepActivitiesEnabled(final Activity activity) {
        final String objectName = "WemixManager";
        final String callback = "OnDontKeepActivitiesEnabled";
        UnityPlayer.UnitySendMessage(objectName, callback, WemixSdk.isDontKeepActivitiesEnabled(activity) ? "true" : "false");
    }

    public void logIn(final Activity activity)
    {
        final String objectName = "WemixManager";
        final String callbackSuccess = "OnLogInSuccess";
        final String callbackError = "OnLogInError";

        // A null activity is rejected before the manager is touched and is reported to
        // OnLogInError as BadParameter.
        if (activity == null) {
            callBadParamError(callbackError);
            return;
        }

        // The outcome arrives through the callback. Success sends the AuthResultWithUserInfo JSON
        // to OnLogInSuccess, and failure sends the WemixError JSON to OnLogInError.
        WemixAuthManager.getInstance().logInWithUserInfo(activity, new WemixCallback<AuthResultWithUserInfo>() {
            @Override
            public void onError(@NotNull WemixError error) {
                UnityPlayer.UnitySendMessage(objectName, callbackError, error.toJson());
            }

            @Override
            public void onSuccess(AuthResultWithUserInfo value) {
                UnityPlayer.UnitySendMessage(objectName, callbackSuccess, value.toJson());
            }
        });
    }
	
    /**
     * Reports to the same OnLogInSuccess and OnLogInError methods as logIn, so a Unity message
     * does not say which login path produced it. Unlike logIn, this method does not check the
     * activity for null.
     */
    public void logInWithRefreshToken(final Activity activity)
    {
        final String objectName = "WemixManager";
        final String callbackSuccess = "OnLogInSuccess";
        final String callbackError = "OnLogInError";
        
        WemixAuthManager.getInstance().logInWithRefreshToken(activity, new WemixCallback<AuthResultWithUserInfo>() {
        @Override
        public void onError(@NotNull WemixError error) {
            UnityPlayer.UnitySendMessage(objectName, callbackError, error.toJson());
            }

        @Override
        public void onSuccess(AuthResultWithUserInfo value) {
            UnityPlayer.UnitySendMessage(objectName, callbackSuccess, value.toJson());
            }
        });
    }

    public void logOut() {
        final String objectName = "WemixManager";
        final String callback = "OnLogOut";

        WemixAuthManager.getInstance().logOut();

        // OnLogOut is sent with an empty string as soon as logOut() returns, and nothing here
        // checks whether logout succeeded.
        UnityPlayer.UnitySendMessage(objectName, callback, "");
    }

    public void logOutWithAccessToken(final Activity activity) {
        final String objectName = "WemixManager";
        final String callback = "OnLogOut";

        // Shares the OnLogOut message with logOut. Here too the message goes out right after the
        // call returns and carries no payload.
        WemixAuthManager.getInstance().logOutWithAccessToken(activity);

        UnityPlayer.UnitySendMessage(objectName, callback, "");
    }

    public void getUserInfo() {
        final String objectName = "WemixManager";
        final String callbackSuccess = "OnGetUserInfoSuccess";
        final String callbackError = "OnGetUserInfoError";

        WemixAuthManager.getInstance().getUserInfo(new WemixCallback<WemixUser>() {
            @Override
            public void onError(@NotNull WemixError error) {
                UnityPlayer.UnitySendMessage(objectName, callbackError, error.toJson());
            }

            @Override
            public void onSuccess(WemixUser value) {
                UnityPlayer.UnitySendMessage(objectName, callbackSuccess, value.toJson());
            }
        });
    }
    
    /**
     * Uses the same OnGetUserInfoSuccess and OnGetUserInfoError methods as getUserInfo, so the two
     * requests look alike to Unity.
     */
    public void requestUserInfoWithRefreshToken(final Activity activity)
    {
        final String objectName = "WemixManager";
        final String callbackSuccess = "OnGetUserInfoSuccess";
        final String callbackError = "OnGetUserInfoError";
        
        WemixAuthManager.getInstance().requestUserInfoWithRefreshToken(activity, new WemixCallback<WemixUser>() {
        @Override
        public void onError(@NotNull WemixError error) {
            UnityPlayer.UnitySendMessage(objectName, callbackError, error.toJson());
            }

        @Override
        public void onSuccess(WemixUser value) {
            UnityPlayer.UnitySendMessage(objectName, callbackSuccess, value.toJson());
            }
        });
    }
    
    public void sign(final Activity activity, final String jsonStr)
    {
        final String objectName = "WemixManager";
        final String callbackSuccess = "OnSignSuccess";
        final String callbackError = "OnSignError";

        // Both the activity and the JSON text are required, and either one being null gives a
        // BadParameter error on OnSignError.
        if (activity == null || jsonStr == null) {
            callBadParamError(callbackError);
            return;
        }

        SignPayload.Parser parser = new SignPayload.Parser();
        try {
            // The parsed SignPayload supplies the address and the sign-data list passed to the
            // manager. If parse throws, control jumps to the catch below and sign is never called.
            SignPayload signPayload = parser.parse(jsonStr);
            WemixAuthManager.getInstance().sign(activity, signPayload.getAddress(), signPayload.getSignDataList(), new WemixCallback<SignResult>() {
                @Override
                public void onError(@NotNull WemixError error) {
                    UnityPlayer.UnitySendMessage(objectName, callbackError, error.toJson());
                }
    
                @Override
                public void onSuccess(SignResult value) {
                    UnityPlayer.UnitySendMessage(objectName, callbackSuccess, value.toJson());
                }
            });

        } catch (Exception ignored) {
            // Any exception from the try block, whether from parsing or from the sign call,
            // becomes a BadParameter error on OnSignError instead of propagating to Unity.
            callBadParamError(callbackError);
        }
    }

    /**
     * Builds a WemixError from ErrorCause.BadParameter with a null second argument and sends its
     * JSON to the named error method.
     */
    private void callBadParamError(final String callbackName) {
        final String objectName = "WemixManager";
        UnityPlayer.UnitySendMessage(objectName, callbackName, WemixError.create(ErrorCause.BadParameter, null).toJson());
    }
}
