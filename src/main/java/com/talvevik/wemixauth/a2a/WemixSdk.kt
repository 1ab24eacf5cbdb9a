/*
 * Initializes the SDK once per process: it chooses the log flag, refuses to start when "Don't keep
 * activities" is on, builds the ClientConfig and saves it to WEMIX_PREFS as JSON. On API M and
 * above the JSON is encrypted with TokenCipher before it is saved. The logEnabled flag set here
 * decides whether the other classes write to the WEMIX_LOG tag.
 */
package com.talvevik.wemixauth.a2a

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import app.auth.flow.ClientConfig
import app.json.util.TokenCipher
import com.google.gson.Gson

/**
 * 미믹스 sdk 초기화 코드를 담고 있는 유틸 오브젝트입니다.
 */
object WemixSdk {
    lateinit var options : ClientConfig
    var logEnabled = false

    @JvmStatic
    @JvmOverloads
    fun init(context: Context, clientId: String, baseUrl: String, logEnabled: Boolean? = null) : WemixResponse {
        this.logEnabled = logEnabled ?: when (baseUrl) {
            "https://alpha-oauth.example" ->  true
            "https://stg-oauth.example" ->  true
            "https://dev-oauth.example" ->  true
            else -> false
        }

        // This early return happens before options is assigned, so on a first call options stays
        // uninitialized, and reading it would throw UninitializedPropertyAccessException.
        if (isDontKeepActivitiesEnabled(context)) return WemixResponse.createFromCause(ErrorCause.DontKeepActivitiesEnabled, null)

        options = ClientConfig(context, clientId, baseUrl)

        if (this.logEnabled) { Log.d("WEMIX_LOG", "setWemixOptions") }

        val sharedPreferences = context.getSharedPreferences("WEMIX_PREFS", Context.MODE_PRIVATE)
        val edit = sharedPreferences.edit()

        val optionsStr = Gson().toJson(options)
        // Below M the plain JSON is written asynchronously with apply. From M up, the encrypted
        // string is written synchronously with commit.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            edit.putString("WEMIX_OPTIONS", optionsStr).apply()
        } else {
            // M 이상에서는 옵션을 암호화하여 저장
            try {
                val optionsJson = optionsStr.toByteArray(Charsets.UTF_8)
                val encStr = TokenCipher.encrypt(optionsJson)
                edit.putString("WEMIX_OPTIONS", encStr).commit()
            } catch (e: Exception) {
                // Encryption failure is thrown to the caller instead of being returned as a
                // WemixResponse, and the config has already been assigned to options by then.
                throw Exception(WemixError.create(ErrorCause.EncryptionError))
            }
        }

        return WemixResponse.createFromCause(ErrorCause.SdkInitSuccess, null)
    }

    @JvmStatic
    fun isDeveloperModeEnabled(context: Context) : Boolean {
        // The setting is read with a default of 0 when absent, so only an explicit value of 1
        // counts as enabled.
        return Settings.Global.getInt(context.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1
    }

    @JvmStatic
    fun isDontKeepActivitiesEnabled(context: Context) : Boolean {
        // Uses the same rule for the global always-finish-activities setting that "Don't keep
        // activities" controls.
        return Settings.Global.getInt(context.contentResolver, Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 1
    }
}
