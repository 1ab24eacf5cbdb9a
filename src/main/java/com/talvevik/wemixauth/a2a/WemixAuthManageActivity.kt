/*
 * Runs one wallet round trip for an auth or sign request. onCreate reads the request id, auth
 * type, optional query data and result receiver from the "bundle" extra, makes sure
 * WemixSdk.options is loaded, and builds the wallet deep link. The first onResume opens that link,
 * or a store page, and sets deepLinkStarted. Later resumes and onNewIntent check whether the
 * returned intent carries data and, if so, call startAuth, which hands the request to
 * ApiExecutor.resultRequest with a ManageResponseHandler. Errors go back through the
 * ResultReceiver when one was passed, otherwise through setResult.
 */
package com.talvevik.wemixauth.a2a

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.os.ResultReceiver
import android.util.Log
import app.auth.flow.ApiExecutor
import app.auth.flow.ManageResponseHandler
import app.json.util.TokenStorage
import com.talvevik.wemixauth.a2a.data.AuthResult
import com.talvevik.wemixauth.a2a.data.AuthType
import com.talvevik.wemixauth.a2a.data.RequestId
import com.talvevik.wemixauth.a2a.data.SignResult

/**
 * Activity for deeplink
 */
internal class WemixAuthManageActivity : Activity() {

    /**
     * Assigned in onCreate; when the bundle lacks it, onCreate finishes before assigning either
     * lateinit field.
     */
    private lateinit var requestId: RequestId

    internal lateinit var authType: AuthType

    /**
     * Saved under deepLinkStateKey so a recreated activity does not open the wallet a second time.
     */
    private var deepLinkStarted = false

    private var deepLinkUrl: String? = null

    /**
     * When null, results and errors are returned with setResult instead of send.
     */
    internal var resultReceiver: ResultReceiver? = null

    /**
     * Added to the deep link only for AuthType.SIGN.
     */
    private var queryData: String? = null

    /**
     * Set by startAuth; onResume checks it so it does not send a second result request.
     */
    private var requestSent = false

    companion object {
        private const val INTENT_KEY_BUNDLE = "bundle"
        private const val INTENT_KEY_REQUEST_ID = "request_id"
        private const val INTENT_KEY_QUERY_DATA = "data"
        private const val INTENT_KEY_AUTH_TYPE = "auth_type"
        private const val INTENT_KEY_RESULT_RECEIVER = "result_receiver"

        /**
         * RESULT_OK carries the AuthResult under "auth_result"; any other code the "error".
         */
        fun AuthResultReceiver(callback: (AuthResult?, WemixError?) -> Unit, handler: Handler): ResultReceiver =
            CallbackReceiver("auth_result", callback, handler)

        /**
         * RESULT_OK carries the SignResult under "sign_result"; any other code the "error".
         */
        fun SignResultReceiver(callback: (SignResult?, WemixError?) -> Unit, handler: Handler): ResultReceiver =
            CallbackReceiver("sign_result", callback, handler)
    }

    /**
     * Turns a result code into one callback call; T comes from the callback type chosen by the
     * factory functions above.
     */
    private class CallbackReceiver<T : Parcelable>(
        private val key: String,
        private val callback: (T?, WemixError?) -> Unit,
        handler: Handler
    ) : ResultReceiver(handler) {
        @Suppress("DEPRECATION")
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            if (resultCode == RESULT_OK) {
                // If the bundle has nothing under key, the callback gets null for both the result
                // and the error.
                callback(resultData?.getParcelable(key), null)
            } else {
                // Falls back to an Unknown error when no WemixError is stored under "error".
                callback(null, resultData?.getSerializable("error") as? WemixError ?: WemixError.fromCause(ErrorCause.Unknown))
            }
        }
    }


    private val deepLinkStateKey = "DEEPLINK_STARTED"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_empty)

        val bundle = intent.getBundleExtra(INTENT_KEY_BUNDLE)
        val requestId: RequestId? = bundle?.getParcelable(INTENT_KEY_REQUEST_ID)
        // Bundle.getInt returns 0 for a missing key, so this is null only when the whole bundle is
        // null.
        val authType: Int? = bundle?.getInt(INTENT_KEY_AUTH_TYPE)
        val resultReceiver: ResultReceiver? = bundle?.getParcelable(INTENT_KEY_RESULT_RECEIVER)

        if (requestId == null || authType == null) {
            finish()
            return
        }

        queryData = bundle?.getString(INTENT_KEY_QUERY_DATA)

        this.requestId = requestId
        // The int is used as an index into AuthType.values(), so a missing auth_type becomes the
        // first constant.
        this.authType = AuthType.values()[authType]
        this.resultReceiver = resultReceiver

        // After recreation, the saved flag sends onResume down the result-checking path.
        if (savedInstanceState != null) {
            deepLinkStarted = savedInstanceState.getBoolean(deepLinkStateKey)
            if (WemixSdk.logEnabled) {
                Log.d("WEMIX_LOG", "[WemixAuthManageActivity] loadDeepLinkState :" + deepLinkStarted)
            }
        }

        with(WemixSdk) {
            try {
                if (options == null) {
                    if (logEnabled) {
                        Log.d("WEMIX_LOG", "WemixSdk.options null..")
                    }
                    // Any exception while loading options ends the activity with InitializeError.
                    options = TokenStorage(this@WemixAuthManageActivity).getWemixOptions(this@WemixAuthManageActivity)
                }
            } catch (e: Exception) {
                finishWithError(WemixError.fromCause(ErrorCause.InitializeError))
                return
            }

            // For example, clientHash "h" and an auth type value "v" give "h/v".
            val redirectUrl = "${options?.clientHash}/${this@WemixAuthManageActivity.authType.value}"
            val authType = this@WemixAuthManageActivity.authType
            val requestId = this@WemixAuthManageActivity.requestId.requestId
            val queryData = this@WemixAuthManageActivity.queryData
            // The parts are joined as plain strings, so requestId, redirectUrl and queryData go
            // into the URI without encoding.
            deepLinkUrl =
                "wemix-wallet://wemixnetwork.com/${authType.deepLinkAction()}?request_id=$requestId&redirect_uri=$redirectUrl" + if (this@WemixAuthManageActivity.authType == AuthType.SIGN && !queryData.isNullOrEmpty()) {
                    "&query=$queryData"
                } else {
                    ""
                }
        }


        if (WemixSdk.logEnabled) {
            Log.d("WEMIX_LOG", "[WemixAuthManageActivity] requestID : $requestId")
        }
        if (WemixSdk.logEnabled) {
            Log.d("WEMIX_LOG", "[WemixAuthManageActivity] authType : ${this.authType}")
        }
        if (WemixSdk.logEnabled) {
            Log.d("WEMIX_LOG", "[WemixAuthManageActivity] deepLink : $deepLinkUrl")
        }

    }

    override fun onResume() {
        super.onResume()

        // Taken on every resume after the wallet or store page was launched.
        if (deepLinkStarted) {
            // resume activity after started deeplink.
            // check intent data.
            val callbackIntent = intent
            // An intent with no data means the user came back without the wallet calling back, so
            // this is reported as Cancelled.
            if (callbackIntent == null || callbackIntent.data == null) {
                // DeepLink through WEMIX Wallet is not invoked.
                resultReceiver.let {
                    if (it == null) {
                        val intent = Intent()
                        intent.putExtra("error", WemixError.fromCause(ErrorCause.Cancelled))

                        setResult(Activity.RESULT_CANCELED, intent)
                    } else {
                        val bundle = Bundle()
                        bundle.putSerializable("error", WemixError.fromCause(ErrorCause.Cancelled))
                        it.send(Activity.RESULT_CANCELED, bundle)
                    }
                }
                finish()
            } else {
                if (!requestSent) {
                    startAuth()
                }
            }
            return
        }
        // start deeplink only once. after this, do not start deeplink.
        try {
            // deepLinkUrl was built in onCreate.
            val uri = Uri.parse(deepLinkUrl!!)
            val walletIntent = Intent(Intent.ACTION_VIEW).setData(uri)
            try {
                startActivity(walletIntent)
            } catch (e: ActivityNotFoundException) {
                // wallet cannot be opened: show its store page instead
                try {
                    // First tries the market scheme; if nothing handles it, falls back to the web
                    // store page.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.talvevik.wemixwallet")))
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + "com.talvevik.wemixwallet")
                        )
                    )
                }
            }
            // Also set when only a store page opened, so the next resume without callback data
            // reports Cancelled.
            deepLinkStarted = true
        } catch (e: ActivityNotFoundException) {
            // Reached only when even the web store URL has no handler.
            finishWithError(WemixError.fromCause(ErrorCause.WemixWalletNotInstalled))
            return
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        if (WemixSdk.logEnabled) {
            Log.d("WEMIX_LOG", "[WemixAuthManageActivity] onSaveInstanceState setDeepLinkState :" + deepLinkStarted)
        }
        // Read back in onCreate.
        outState.putBoolean(deepLinkStateKey, deepLinkStarted)
    }

    private fun startAuth() {
        // Set before the options check, so an early failure is not retried by onResume.
        requestSent = true
        val options = WemixSdk.options

        if (options == null) {
            finishWithError(WemixError.fromCause(ErrorCause.InitializeError))
            finish()
            return
        }

        // ManageResponseHandler gets this activity, so it can return the result through it.
        ApiExecutor.resultRequest(options, requestId, ManageResponseHandler(this, options, requestId))
    }

    /**
     * Same delivery as the Cancelled path in onResume, but carries the error that was passed in.
     */
    internal fun finishWithError(error: Throwable) {
        resultReceiver.let {
            if (it == null) {
                val intent = Intent()
                intent.putExtra("error", error)
                setResult(RESULT_CANCELED, intent)
            } else {
                val bundle = Bundle()
                bundle.putSerializable("error", error)
                it.send(RESULT_CANCELED, bundle)
            }
        }
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent lets the next onResume see the callback data.
        setIntent(intent)
        val callbackIntent = getIntent()
        if (callbackIntent == null || callbackIntent.data == null) {
            return
        }

        // startAuth sets requestSent, so the onResume that follows skips its own call.
        startAuth()
    }


}
