/*
 * Ends WemixAuthManageActivity with the outcome of a token exchange. A success wraps the token and
 * the request id in an AuthResult and delivers it. An error or a network failure finishes the
 * activity through finishWithError with the matching cause. Any other response type is ignored,
 * and the activity stays open.
 */
package app.auth.flow

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.talvevik.wemixauth.a2a.ErrorCause
import com.talvevik.wemixauth.a2a.WemixAuthManageActivity
import com.talvevik.wemixauth.a2a.WemixError
import com.talvevik.wemixauth.a2a.data.AccessToken
import com.talvevik.wemixauth.a2a.data.AuthResult
import com.talvevik.wemixauth.a2a.data.Response

internal class AuthResultCallback(
    private val activity: WemixAuthManageActivity,
    private val requestId: String
) : (Response<AccessToken>) -> Unit {
    override fun invoke(response: Response<AccessToken>) {
        if (response is Response.Success) {
            val result = AuthResult(requestId, response.data)
            // The Intent result is set only when resultReceiver is null: send returns Unit, so the
            // elvis branch never runs after a send.
            activity.resultReceiver?.send(Activity.RESULT_OK, Bundle().apply {
                putParcelable("auth_result", result)
            }) ?: Intent().apply {
                putExtra("auth_result", result)
            }.let {
                activity.setResult(Activity.RESULT_OK, it)
            }
            activity.finish()
        } else if (response is Response.Error) {
            activity.finishWithError(WemixError.create(ErrorCause.Unknown, response.ex))
        } else if (response is Response.NetworkError) {
            activity.finishWithError(WemixError.create(ErrorCause.NetworkError))
        }
    }
}
