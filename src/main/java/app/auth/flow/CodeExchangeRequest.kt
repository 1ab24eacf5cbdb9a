/*
 * Runs on the thread that invokes it and blocks while it posts an authorization code to the token
 * endpoint. The parsed result is then handed to the callback through ApiExecutor.mainHandler.
 */
package app.auth.flow

import app.json.util.HttpClient
import com.talvevik.wemixauth.a2a.data.AccessToken
import com.talvevik.wemixauth.a2a.data.Response
import org.json.JSONObject

internal class CodeExchangeRequest(
    private val config: ClientConfig,
    private val code: String,
    private val callback: (Response<AccessToken>) -> Unit
) : () -> Unit {
    override fun invoke() {
        val url = config.buildUrl(config.baseUrl, "/api/v2/oauth/token")
        val headers = mapOf<String, String>(
            "X-Android-Cert" to config.signature,
            "X-Android-Package" to config.packageName
        )
        val body = JSONObject().apply {
            put("client_id", config.lowerCaseClientId)
            put("client_secret", "")
            put("code", code)
            put("grant_type", "code")
        }.toString()
        // Blocking call: the callback only runs after this returns, whatever kind of Response it
        // is.
        val response = HttpClient.post(url, headers, body, AccessToken.Parser())
        // Posting moves the callback off the worker thread onto the thread of mainHandler.
        ApiExecutor.mainHandler.post { callback(response) }
    }
}
