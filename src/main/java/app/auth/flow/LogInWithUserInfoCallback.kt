package app.auth.flow

import com.talvevik.wemixauth.a2a.WemixCallback
import com.talvevik.wemixauth.a2a.WemixError
import com.talvevik.wemixauth.a2a.data.AuthResult
import com.talvevik.wemixauth.a2a.data.AuthResultWithUserInfo
import com.talvevik.wemixauth.a2a.data.WemixUser

/**
 * The same behaviour as LogInWithRefreshTokenUserInfoCallback: a user and an error together fire
 * both callbacks, and two nulls fire none.
 */
internal class LogInWithUserInfoCallback(private val callback: WemixCallback<AuthResultWithUserInfo>, private val result: AuthResult) : (WemixUser?, WemixError?) -> Unit {
    override fun invoke(user: WemixUser?, error: WemixError?) {
        if (user != null) {
            callback.onSuccess(AuthResultWithUserInfo(result.requestId, result.accessToken, user))
        }
        if (error != null) {
            callback.onError(error)
        }
    }
}
