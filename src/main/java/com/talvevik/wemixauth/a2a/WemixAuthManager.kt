/*
 * Holds one shared, lazily created manager that keeps the wallet access token in memory and runs
 * login, user info, sign and logout requests through UserClient and SignClient. Login, seamless
 * login and sign first call preCheck, which opens the wallet page and returns an error when the
 * wallet is missing or unsupported. A successful login stores the token in the accessToken field,
 * and getUserInfo and sign read it later. The refresh-token methods also work with the tokens kept
 * in WEMIX_PREFS and TokenStorage. Any exception thrown while starting a request is reported as
 * IllegalState with the message "WemixSdk has not been initialized".
 */
package com.talvevik.wemixauth.a2a

import android.content.Context
import android.util.Log
import app.auth.flow.PackageSignatures
import app.auth.flow.SignClient
import app.auth.flow.UserClient
import app.auth.flow.LogInWithUserInfoCallback
import app.json.util.TokenStorage
import com.talvevik.wemixauth.a2a.data.AccessToken
import com.talvevik.wemixauth.a2a.data.AuthResult
import com.talvevik.wemixauth.a2a.data.AuthResultWithUserInfo
import com.talvevik.wemixauth.a2a.data.SignData
import com.talvevik.wemixauth.a2a.data.SignResult
import com.talvevik.wemixauth.a2a.data.WemixUser

/**
 * [WemixAuthManager] 는 클라이언트가 미믹스 지갑 access token 값을 관리하는 유틸 클래스입니다.
 * */
class WemixAuthManager private constructor() {
    /**
     * 미믹스 access token 를 저장하는 변수입니다.
     * */
    @JvmField
    internal var accessToken: AccessToken? = null

    /**
     * Returns null only when the wallet is both installed and supported. In either failure case it
     * opens the wallet page as a side effect before returning the error, and installation is
     * checked first.
     */
    private fun preCheck(context: Context): WemixError? {
        return if (PackageSignatures.isWalletInstalled(context).not()) {
            // 월렛이 설치되어 있지 않으면 월렛 페이지로 이동
            PackageSignatures.openUrl(context, "https://wallet.example/")
            WemixError.create(ErrorCause.WemixWalletNotInstalled)
        } else if (PackageSignatures.isWalletSupported(context).not()) {
            // 월렛이 지원되지 않으면 월렛 페이지로 이동
            PackageSignatures.openUrl(context, "https://wallet.example/")
            WemixError.create(ErrorCause.WemixWalletNotSupported)
        } else {
            null
        }
    }

    companion object {
        /**
         * The lazy delegate builds the single instance on first access, and the private
         * constructor keeps callers from creating others, so the accessToken field is shared by
         * every caller.
         */
        @JvmStatic
        val instance: WemixAuthManager by lazy { WemixAuthManager() }
    }

    /**
     * 미믹스 access token 로 사용자 정보를 요청하는 메서드입니다.
     * 미믹스 access token 은 [logIn] 메서드를 통해 획득할 수 있습니다.
     * */
    fun getUserInfo(callback: WemixCallback<WemixUser>) {
        // The let block's value is Unit on both the try and catch paths, never null, so the ?:
        // branch runs only when no token is held.
        accessToken?.let {
            try {
                // The token is passed without a Context, unlike the refresh-token overload of
                // getUserInfo used elsewhere in this class.
                UserClient.getInstance().getUserInfo(it) { user, error ->
                    if (user != null) {
                        callback.onSuccess(user)
                    }

                    if (error != null) {
                        callback.onError(error)
                    }
                }

            } catch (e: Exception) {
                if (WemixSdk.logEnabled) Log.d("WEMIX_LOG", "getUserInfo fail")

                callback.onError(
                    WemixError.create(
                        ErrorCause.IllegalState, Exception("WemixSdk has not been initialized")
                    )
                )
            }
        } ?: callback.onError(WemixError.create(ErrorCause.IllegalState, IllegalArgumentException("accessToken is not found.")))
    }

    /**
     * 미믹스 로그인을 요청하는 메서드입니다
     */
    fun logIn(context: Context, callback: WemixCallback<AuthResult>) {
        val preCheckResult = preCheck(context)
        // When the wallet check fails, authentication is never started, and the error reaches the
        // caller after the wallet page has been opened.
        if (preCheckResult != null) {
            callback.onError(preCheckResult)
            return
        }

        try {
            UserClient.getInstance().authenticate(context) { result, error ->
                if (result != null) {
                    // The field is set before onSuccess, so code inside the callback can already
                    // call getUserInfo or sign.
                    accessToken = result.accessToken
                    callback.onSuccess(result)
                }

                if (error != null) {
                    callback.onError(error)
                }
            }
        } catch (e: Exception) {
            if (WemixSdk.logEnabled) Log.d("WEMIX_LOG", "logIn fail")
            callback.onError(
                WemixError.create(
                    ErrorCause.IllegalState, Exception("WemixSdk has not been initialized")
                )
            )
        }
    }


    /**
     * 미믹스 로그인을 요청하는 메서드입니다.
     * 로그인 결과물에 accessToken 을 사용하여 바로 유저 정보를 포함
     * */
    fun logInWithUserInfo(context: Context, callback: WemixCallback<AuthResultWithUserInfo>) {
        val preCheckResult = preCheck(context)
        if (preCheckResult != null) {
            callback.onError(preCheckResult)
            return
        }

        try {
            UserClient.getInstance().authenticate(context) { result, error ->
                if (result != null) {
                    // The token is kept even if the follow-up user info request fails.
                    // LogInWithUserInfoCallback pairs the user with this auth result.
                    accessToken = result.accessToken
                    // The auth result is not sent to the caller here; it reaches the callback only
                    // through LogInWithUserInfoCallback together with the user.
                    UserClient.getInstance().getUserInfo(result.accessToken, LogInWithUserInfoCallback(callback, result))
                }

                if (error != null) {
                    // An authentication error is forwarded as is, and no user info request is
                    // made.
                    callback.onError(error)
                }
            }

        } catch (e: Exception) {
            if (WemixSdk.logEnabled) Log.d("WEMIX_LOG", "logInWithUserInfo fail")
            callback.onError(
                WemixError.create(
                    ErrorCause.IllegalState, Exception("WemixSdk has not been initialized")
                )
            )
        }
    }

    /**
     * 미믹스 seamless 로그인을 요청하는 메서드입니다.
     * 로그인 결과물에 accessToken 을 사용하여 바로 유저 정보를 포함
     * */
    fun logInWithRefreshToken(context: Context, callback: WemixCallback<AuthResultWithUserInfo>) {
        // The four stored token keys are removed before preCheck, so they are cleared even when
        // the wallet check then fails and no new login happens.
        val sharedPreferences = context.getSharedPreferences("WEMIX_PREFS", Context.MODE_PRIVATE)
        sharedPreferences.edit().remove("WEMIX_AUTH_TOKEN").commit()
        sharedPreferences.edit().remove("WEMIX_REFRESH_TOKEN").commit()
        sharedPreferences.edit().remove("WEMIX_EXPIRES_IN").commit()
        sharedPreferences.edit().remove("WEMIX_TOKEN_TYPE").commit()

        val preCheckResult = preCheck(context)
        if (preCheckResult != null) {
            callback.onError(preCheckResult)
            return
        }

        try {
            // The callback object saves the new token to TokenStorage and to this manager, then
            // requests user info before reporting back.
            UserClient.getInstance().authenticate(context, LogInWithRefreshTokenCallback(context, this@WemixAuthManager, callback))

        } catch (e: Exception) {
            // Unlike the other methods, this path prints the stack trace without checking
            // logEnabled.
            e.printStackTrace()
            callback.onError(
                WemixError.create(
                    ErrorCause.IllegalState, Exception("WemixSdk has not been initialized")
                )
            )
        }
    }

    /**
     * 사용자 로그아웃 후 accessToken null 처리 및 저장된 토큰 정보를 삭제하는 메서드입니다.
     */
    fun logOutWithAccessToken(context: Context) {
        // Clears both the in-memory token and the four preference keys. Each remove is committed
        // on its own, synchronously.
        accessToken = null
        val sharedPreferences = context.getSharedPreferences("WEMIX_PREFS", Context.MODE_PRIVATE)
        sharedPreferences.edit().remove("WEMIX_AUTH_TOKEN").commit()
        sharedPreferences.edit().remove("WEMIX_REFRESH_TOKEN").commit()
        sharedPreferences.edit().remove("WEMIX_EXPIRES_IN").commit()
        sharedPreferences.edit().remove("WEMIX_TOKEN_TYPE").commit()
    }


    /**
     * 저장된 미믹스 access token 로 사용자 정보를 요청하는 메서드입니다.
     * 토큰은 [logInWithRefreshToken] 메서드를 통해 저장됩니다.
     * */
    fun requestUserInfoWithRefreshToken(context: Context, callback: WemixCallback<WemixUser>) {
        // This local value hides the field, so this method neither reads nor updates the in-memory
        // token. A storage failure becomes null and is reported like a missing token.
        val accessToken: AccessToken? = try {
            TokenStorage(context).getAccessToken(context)
        } catch (e: Exception) {
            if (WemixSdk.logEnabled) Log.d("WEMIX_LOG", "getAccessTokenInfo fail")
            null
        }

        if (accessToken != null) {
            try {
                UserClient.getInstance().getUserInfo(context, accessToken, UserInfoCallback(callback))
            } catch (e: Exception) {
                if (WemixSdk.logEnabled) Log.d("WEMIX_LOG", "requestUserInfoWithRefreshToken fail")

                callback.onError(
                    WemixError.create(
                        ErrorCause.IllegalState, Exception("WemixSdk has not been initialized")
                    )
                )
            }
        } else {
            callback.onError(WemixError.create(ErrorCause.IllegalState, IllegalArgumentException("accessToken is not found.")))
        }
    }

    /**
     * sign 요청 핸들링 메서드입니다.
     */
    fun sign(context: Context, address: String, data: List<SignData>, callback: WemixCallback<SignResult>) {
        val preCheckResult = preCheck(context)
        if (preCheckResult != null) {
            callback.onError(preCheckResult)
            return
        }

        try {
            // When no login has run on this manager, the access token string is passed as null.
            SignClient.instance.value.sign(context, address, accessToken?.accessToken, data, SignCallback(callback))
        } catch (e: Exception) {
            if (WemixSdk.logEnabled) Log.d("WEMIX_LOG", "sign fail")

            callback.onError(
                WemixError.create(
                    ErrorCause.IllegalState, Exception("WemixSdk has not been initialized")
                )
            )
        }
    }

    /**
     * Only the in-memory token is cleared; the stored preference keys stay, unlike
     * logOutWithAccessToken.
     */
    fun logOut() {
        accessToken = null
    }
}
