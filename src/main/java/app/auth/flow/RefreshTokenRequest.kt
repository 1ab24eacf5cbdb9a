/*
 * Sends a blocking POST to the token endpoint that trades a refresh token for a new AccessToken,
 * running on the thread that invokes it. The callback receives the parsed Response later, through
 * ApiExecutor.mainHandler.
 */
package app.auth.flow

import app.json.util.HttpClient
import com.talvevik.wemixauth.a2a.data.AccessToken
import com.talvevik.wemixauth.a2a.data.Response
import org.json.JSONObject

internal class RefreshTokenRequest(
    private val config: ClientConfig,
    private val refreshToken: String,
    private val callback: (Response<AccessToken>) -> Unit
) : () -> Unit {
    override fun invoke() {
        val url = config.buildUrl(config.baseUrl, "/api/v2/oauth/token")
        val headers = mapOf<String, String>(
            "X-Android-Cert" to config.signature,
            "X-Android-Package" to config.packageName
        )
        // Same request shape as the code exchange, except that the refresh token and the
        // refresh_token grant take the place of the code.
        val body = JSONObject().apply {
            put("client_id", config.lowerCaseClientId)
            put("client_secret", "")
            put("refresh_token", refreshToken)
            put("grant_type", "refresh_token")
        }.toString()
        val response = HttpClient.post(url, headers, body, AccessToken.Parser())
        // The callback runs on the handler's thread, not on the caller's.
        ApiExecutor.mainHandler.post { callback(response) }
    }
}
