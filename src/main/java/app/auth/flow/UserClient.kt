/*
 * Handles login and user profile lookups. authenticate takes the same prepare-then-activity path
 * as signing, with type AUTH and no payload, and reports back through an AuthResultReceiver. Both
 * getUserInfo overloads call the userinfo endpoint with a bearer token. The overload that takes a
 * Context also handles an expired token by refreshing it once, storing the new token and retrying.
 * On the error paths, a Response.Error becomes Unknown with its exception and a NetworkError stays
 * NetworkError.
 */
package app.auth.flow

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.talvevik.wemixauth.a2a.ErrorCause
import com.talvevik.wemixauth.a2a.WemixAuthManageActivity
import com.talvevik.wemixauth.a2a.WemixError
import com.talvevik.wemixauth.a2a.WemixSdk
import com.talvevik.wemixauth.a2a.data.AccessToken
import com.talvevik.wemixauth.a2a.data.AuthResult
import com.talvevik.wemixauth.a2a.data.AuthType
import com.talvevik.wemixauth.a2a.data.Response
import com.talvevik.wemixauth.a2a.data.WemixUser

import app.json.util.TokenStorage

import kotlin.concurrent.thread

/**
 * Options are fixed at construction; getInstance builds the shared instance on its first call,
 * using the SDK options of that moment.
 */
class UserClient(private val options: ClientConfig = WemixSdk.options) {

    companion object {
        private val instance = lazy { UserClient() }

        fun getInstance() : UserClient {
            return instance.value
        }
    }

    /**
     * Handles one expired token: it refreshes only when the error message is exactly
     * invalid_access_token, and any error from the retry is reported without another refresh.
     */
    fun getUserInfo(context: Context, accessToken: AccessToken, callback: (WemixUser?, WemixError?) -> Unit) {
        ApiExecutor.fetchUserInfo(options, accessToken.accessToken) { response ->
            when (response) {
                is Response.Success -> {
                    val msg = "[UserClient] : getUserInfo ret : ${response.data}"
                    if (WemixSdk.logEnabled) {
                        Log.d("WEMIX_LOG", msg)
                    }
                    callback(response.data, null)
                }
                is Response.Error -> {
                    // Exact match on the exception message; any other Error, including one with a
                    // null message, goes straight to the callback as Unknown.
                    if (response.ex.message=="invalid_access_token"){
                        // refreshToken 시도
                        // 갱신된 accessToken 으로 기존 연결 시도
                        thread(block = RefreshTokenRequest(options, accessToken.refreshToken ?: "") { refreshResponse ->
                            when (refreshResponse) {
                                is Response.Success -> {
                                    // The refreshed token is saved before the retry starts, so the
                                    // save happens whether or not the retry succeeds.
                                    TokenStorage(context).saveAccessToken(context, refreshResponse.data)

                                    // The retry sends the refreshed token string, not the one
                                    // passed in, and its callback arrives on the main thread
                                    // through ApiExecutor.
                                    ApiExecutor.fetchUserInfo(options, refreshResponse.data.accessToken) { resUI ->
                                        when (resUI) {
                                            is Response.Success -> {
                                                callback(resUI.data, null)
                                            }
                                            is Response.Error -> callback(null, WemixError.of(ErrorCause.Unknown, resUI.ex))
                                            is Response.NetworkError -> callback(null, WemixError.of(ErrorCause.NetworkError))
                                        }
                                    }
                                }
                                is Response.Error -> callback(null, WemixError.of(ErrorCause.Unknown, refreshResponse.ex))
                                is Response.NetworkError -> callback(null, WemixError.of(ErrorCause.NetworkError))
                            }

                        })
                    }else
                    callback(null, WemixError.of(ErrorCause.Unknown, response.ex))
                }
                is Response.NetworkError -> callback(null, WemixError.of(ErrorCause.NetworkError))
            }
        }
    }

    fun authenticate(context: Context, callback: (AuthResult?, WemixError?) -> Unit) {
        ApiExecutor.prepare(options, AuthType.AUTH) { response ->
            when (response) {
                is Response.Success -> {
                    val msg = "[UserClient] : auth ret : ${response.data}"
                    if (WemixSdk.logEnabled) {
                        Log.d("WEMIX_LOG", msg)
                    }

                    with(WemixAuthManageActivity) {
                        val requestId = response.data
                        // The receiver wraps callback and a main-looper Handler and travels to the
                        // activity in the bundle; this is how the login outcome gets back to the
                        // caller.
                        val receiver = AuthResultReceiver(callback, Handler(Looper.getMainLooper()))
                        val intent = Intent(context, WemixAuthManageActivity::class.java)
                        val bundle = Bundle().apply {
                            putParcelable("request_id", requestId)
                            // Only the request id, the type ordinal and the receiver are sent;
                            // unlike signing, there is no data extra.
                            putInt("auth_type", AuthType.AUTH.ordinal)
                            putParcelable("result_receiver", receiver)
                        }
                        intent.putExtra("bundle", bundle)
                        context.startActivity(intent)
                    }
                }
                is Response.Error -> callback(null, WemixError.of(ErrorCause.Unknown, response.ex))
                is Response.NetworkError -> callback(null, WemixError.of(ErrorCause.NetworkError))
            }
        }
    }

    /**
     * Same request as the Context overload but with no refresh, so an invalid_access_token error
     * is reported as Unknown.
     */
    fun getUserInfo(accessToken: AccessToken, callback: (WemixUser?, WemixError?) -> Unit) {
        ApiExecutor.fetchUserInfo(options, accessToken.accessToken) { response ->
            when (response) {
                is Response.Success -> {
                    val msg = "[UserClient] : getUserInfo ret : ${response.data}"
                    if (WemixSdk.logEnabled) {
                        Log.d("WEMIX_LOG", msg)
                    }
                    callback(response.data, null)
                }
                is Response.Error -> callback(null, WemixError.of(ErrorCause.Unknown, response.ex))
                is Response.NetworkError -> callback(null, WemixError.of(ErrorCause.NetworkError))
            }
        }
    }
}
