/*
 * Adapts a (user, error) callback onto WemixCallback, reusing the request id and access token of
 * an earlier AuthResult.
 */
package app.auth.flow

import com.talvevik.wemixauth.a2a.WemixCallback
import com.talvevik.wemixauth.a2a.WemixError
import com.talvevik.wemixauth.a2a.data.AuthResult
import com.talvevik.wemixauth.a2a.data.AuthResultWithUserInfo
import com.talvevik.wemixauth.a2a.data.WemixUser

internal class LogInWithRefreshTokenUserInfoCallback(private val callback: WemixCallback<AuthResultWithUserInfo>, private val result: AuthResult) : (WemixUser?, WemixError?) -> Unit {
    override fun invoke(user: WemixUser?, error: WemixError?) {
        // The two checks are independent: a non-null user and a non-null error call onSuccess and
        // then onError, and two nulls call neither.
        if (user != null) {
            callback.onSuccess(AuthResultWithUserInfo(result.requestId, result.accessToken, user))
        }
        if (error != null) {
            callback.onError(error)
        }
    }
}
