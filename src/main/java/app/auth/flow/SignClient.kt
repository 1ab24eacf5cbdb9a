/*
 * Starts a signing flow in two steps. It first serializes the address and sign data, then asks for
 * a SIGN request id through ApiExecutor.prepare. On success it opens the auth management activity
 * with the id, the serialized data and a result receiver that carries the outcome back to the
 * callback. A failure at either step reaches the callback as a null result plus an error.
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
import com.talvevik.wemixauth.a2a.data.AuthType
import com.talvevik.wemixauth.a2a.data.Response
import com.talvevik.wemixauth.a2a.data.SignData
import com.talvevik.wemixauth.a2a.data.SignResult

/**
 * The default options are read when the instance is built, so the lazy instance keeps the options
 * it saw on first access.
 */
internal class SignClient(private val options: ClientConfig = WemixSdk.options) {

    companion object {
        val instance = lazy { SignClient() }
    }

    fun sign(context: Context, address: String, clientId: String?, data : List<SignData>, callback: (SignResult?, WemixError?) -> Unit) {
        // A null serialization ends the call at once with BadParameter, on the caller's thread and
        // before any network request.
        val signData = PackageSignatures.serialize(address, data) ?: return callback(null, WemixError.of(ErrorCause.BadParameter))

        ApiExecutor.prepare(options, AuthType.SIGN) { response ->
            when (response) {
                is Response.Success -> {
                    val msg = "[SignClient] : sign ret : ${response.data}"
                    if (WemixSdk.logEnabled) {
                        Log.d("WEMIX_LOG", msg)
                    }

                    with(WemixAuthManageActivity) {
                        val requestId = response.data
                        val receiver = SignResultReceiver(callback, Handler(Looper.getMainLooper()))
                        val intent = Intent(context, WemixAuthManageActivity::class.java)
                        val bundle = Bundle().apply {
                            putParcelable("request_id", requestId)
                            putString("data", signData)
                            // Sent as the enum ordinal, so the reader must decode with the same
                            // AuthType order; reordering the enum changes this value.
                            putInt("auth_type", AuthType.SIGN.ordinal)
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
}
