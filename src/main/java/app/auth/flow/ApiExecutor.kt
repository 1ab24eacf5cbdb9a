/*
 * Runs the SDK's HTTP calls off the main thread and returns their results on it. prepare and
 * fetchUserInfo each start a new thread. They build the URL from the config's base URL plus a
 * fixed path and send the app's package name and signature as headers. They then make a blocking
 * HttpClient call with a type-specific parser and post the callback through mainHandler, so the
 * caller gets a Response on the main thread. resultRequest instead runs a ResultRequest as the
 * thread body, so that block decides which thread its callback runs on.
 */
package app.auth.flow

import android.os.Handler
import android.os.Looper

import com.talvevik.wemixauth.a2a.data.AuthType
import com.talvevik.wemixauth.a2a.data.RequestId
import com.talvevik.wemixauth.a2a.data.Response
import com.talvevik.wemixauth.a2a.data.ResultData
import com.talvevik.wemixauth.a2a.data.WemixUser

import app.json.util.HttpClient

import kotlin.concurrent.thread

import org.json.JSONObject

internal object ApiExecutor {
    /**
     * Bound to the main looper when the object initializes, so a post from any worker thread runs
     * on the UI thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    fun prepare(options: ClientConfig, type: AuthType, callback: (Response<RequestId>) -> Unit) {
        thread {
            val url = options.buildUrl(options.baseUrl, "/api/v2/a2a/prepare")
            val header = mapOf(
                "X-Android-Cert" to options.signature.uppercase(),
                "X-Android-Package" to options.packageName
            )
            val json = JSONObject().apply {
                put("client_id", options.lowerCaseClientId)
                put("type", type.value)
            }
            val body = json.toString()
            val response = HttpClient.post(url, header, body, RequestId.Parser())

            mainHandler.post {
                callback(response)
            }
        }
    }

    fun fetchUserInfo(options: ClientConfig, accessToken: String, callback: (Response<WemixUser>) -> Unit) {
        thread {
            val url = options.buildUrl(options.baseUrl, "/api/v2/oauth/userinfo")
            val header = mapOf(
                "X-Android-Cert" to options.signature,
                "X-Android-Package" to options.packageName,
                "Authorization" to "Bearer $accessToken"
            )
            val response = HttpClient.get(url, null, header, WemixUser.Parser())
            mainHandler.post {
                callback(response)
            }
        }
    }

    fun resultRequest(options: ClientConfig, requestId: RequestId, callback: (Response<ResultData>) -> Unit) {
        thread(block = ResultRequest(options, requestId, callback))
    }
}
