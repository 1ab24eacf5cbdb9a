/*
 * Polls the result of an authorization request with a blocking GET, sending the request id and the
 * lowercased client id. It hands the parsed ResultData to the callback through
 * ApiExecutor.mainHandler. The callback type matches that of ManageResponseHandler.
 */
package app.auth.flow

import app.json.util.HttpClient
import com.talvevik.wemixauth.a2a.data.RequestId
import com.talvevik.wemixauth.a2a.data.Response
import com.talvevik.wemixauth.a2a.data.ResultData

internal class ResultRequest(
    private val config: ClientConfig,
    private val requestId: RequestId,
    private val callback: (Response<ResultData>) -> Unit
) : () -> Unit {
    override fun invoke() {
        val url = config.buildUrl(config.baseUrl, "/api/v2/a2a/result")
        val headers = mapOf<String, String>(
            "X-Android-Cert" to config.signature,
            "X-Android-Package" to config.packageName
        )
        // These are passed to get as query parameters, separate from the signature and package
        // headers.
        val params = mapOf<String, String>(
            "request_id" to requestId.requestId,
            "client_id" to config.lowerCaseClientId
        )
        val response = HttpClient.get(url, params, headers, ResultData.Parser())
        ApiExecutor.mainHandler.post { callback(response) }
    }
}
