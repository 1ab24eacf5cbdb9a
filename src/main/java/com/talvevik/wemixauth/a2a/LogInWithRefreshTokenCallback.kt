/*
 * Turns the (AuthResult?, WemixError?) outcome of an authentication into a WemixCallback of
 * AuthResultWithUserInfo. When a result arrives, it saves the access token through TokenStorage
 * and logs only whether the stored access and refresh tokens are empty. It then sets the manager's
 * accessToken and starts a user info request, whose callback gets both the caller's callback and
 * this auth result. An error goes straight to onError, and the two checks are independent, so both
 * paths can run.
 */
package com.talvevik.wemixauth.a2a

import android.content.Context
import android.util.Log
import app.auth.flow.UserClient
import app.auth.flow.LogInWithRefreshTokenUserInfoCallback
import app.json.util.TokenStorage
import com.talvevik.wemixauth.a2a.data.AuthResult
import com.talvevik.wemixauth.a2a.data.AuthResultWithUserInfo

internal class LogInWithRefreshTokenCallback(private val context: Context, private val manager: WemixAuthManager, private val callback: WemixCallback<AuthResultWithUserInfo>) : (AuthResult?, WemixError?) -> Unit {

    override fun invoke(result: AuthResult?, error: WemixError?) {
        if (result != null) {
            result.run {
                // Saving must come before the two traces, because they read the token back from
                // storage instead of from the result.
                TokenStorage(context).saveAccessToken(context, this.accessToken)

                // 토큰 값 자체는 로그에 남기지 않음
                val accessTokenTrace = "decrypted token info(accessToken) : " + (if (TokenStorage(context).getAccessToken(context).accessToken.isNullOrEmpty()) "empty" else "***")

                if (WemixSdk.logEnabled) Log.d("WEMIX_LOG", accessTokenTrace)

                val refreshTokenTrace = "decrypted token info(refreshToken) : " + (if (TokenStorage(context).getAccessToken(context).refreshToken.isNullOrEmpty()) "empty" else "***")

                if (WemixSdk.logEnabled) Log.d("WEMIX_LOG", refreshTokenTrace)

                // Sets the in-memory token, so later calls on the same manager, such as
                // getUserInfo and sign, use the token from this login.
                manager.accessToken = this.accessToken

                UserClient.getInstance().getUserInfo(context, this.accessToken, LogInWithRefreshTokenUserInfoCallback(callback, result))
            }
        }

        if (error != null) {
            callback.onError(error)
        }
    }
}
