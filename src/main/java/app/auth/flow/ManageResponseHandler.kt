/*
 * Handles the polled result of an authorization request inside WemixAuthManageActivity. The path
 * is chosen by the activity's authType. For AUTH, a confirmed result carries a code, which is
 * exchanged for a token on a new thread by CodeExchangeRequest, and AuthResultCallback then
 * finishes the activity. For SIGN, a confirmed result carries a JSON array of signatures, which is
 * returned at once as a SignResult. Any unconfirmed status, missing result, error or network
 * failure finishes the activity with an error.
 */
package app.auth.flow

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.talvevik.wemixauth.a2a.ErrorCause
import com.talvevik.wemixauth.a2a.WemixAuthManageActivity
import com.talvevik.wemixauth.a2a.WemixError
import com.talvevik.wemixauth.a2a.data.AuthStatus
import com.talvevik.wemixauth.a2a.data.AuthType
import com.talvevik.wemixauth.a2a.data.RequestId
import com.talvevik.wemixauth.a2a.data.Response
import com.talvevik.wemixauth.a2a.data.ResultData
import com.talvevik.wemixauth.a2a.data.SignResult
import org.json.JSONArray
import kotlin.concurrent.thread

internal class ManageResponseHandler(
    private val activity: WemixAuthManageActivity,
    private val config: ClientConfig,
    private val requestId: RequestId
) : (Response<ResultData>) -> Unit {
    override fun invoke(response: Response<ResultData>) {
        if (response is Response.Success) {
            // Only CONFIRM counts as success; every other status ends the activity with
            // ErrorCause.Unknown.
            if (response.data.status == AuthStatus.CONFIRM) {
                // AUTH: exchange the returned code for a token; SIGN: deliver the signatures
                when (activity.authType) {
                    AuthType.AUTH -> {
                        val code = response.data.result
                        // A confirmed AUTH response without a code cannot be exchanged, so it
                        // fails as Unknown.
                        if (code == null) {
                            activity.finishWithError(WemixError.create(ErrorCause.Unknown))
                        } else {
                            // thread() starts the worker immediately. The activity stays open
                            // until AuthResultCallback receives the exchange result through the
                            // handler.
                            thread(block = CodeExchangeRequest(config, code, AuthResultCallback(activity, requestId.requestId)))
                        }
                    }
                    AuthType.SIGN -> {
                        val resultArray = response.data.result
                        if (resultArray == null) {
                            activity.finishWithError(WemixError.create(ErrorCause.Unknown))
                        } else {
                            // The result string is read as a JSON array, so for example
                            // ["s1","s2"] becomes the list s1, s2 in the same order.
                            val signResults = JSONArray(resultArray).let { array ->
                                mutableListOf<String>().apply {
                                    val length = array.length()
                                    (0 until length).forEach { i ->
                                        add(array.getString(i))
                                    }
                                }
                            }
                            val result = SignResult(requestId.requestId, signResults)
                            // As in AuthResultCallback, the Intent result is used only when
                            // resultReceiver is null.
                            activity.resultReceiver?.send(Activity.RESULT_OK, Bundle().apply {
                                putParcelable("sign_result", result)
                            }) ?: Intent().apply {
                                putExtra("sign_result", result)
                            }.let {
                                activity.setResult(Activity.RESULT_OK, it)
                            }
                            activity.finish()
                        }
                    }
                }
            } else {
                activity.finishWithError(WemixError.create(ErrorCause.Unknown))
            }
        } else if (response is Response.Error) {
            activity.finishWithError(WemixError.create(ErrorCause.Unknown, response.ex))
        } else if (response is Response.NetworkError) {
            activity.finishWithError(WemixError.create(ErrorCause.NetworkError))
        }
    }
}
