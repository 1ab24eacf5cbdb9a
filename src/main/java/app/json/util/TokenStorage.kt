/*
 * Persists the client configuration and the access token in a private SharedPreferences file. The
 * storage format depends on the SDK level: below Android M values are stored as plain strings, and
 * from M on the token strings and the options are passed through TokenCipher. saveAccessToken and
 * getAccessToken use the same keys and the same SDK branch, so a value can only be read back by
 * the branch that wrote it. Decryption and encryption failures are rethrown as Exceptions wrapping
 * a WemixError cause.
 */
package app.json.util

import android.content.Context
import android.os.Build
import android.util.Log
import app.auth.flow.ClientConfig
import com.google.gson.Gson
import com.talvevik.wemixauth.a2a.ErrorCause
import com.talvevik.wemixauth.a2a.WemixError
import com.talvevik.wemixauth.a2a.WemixSdk
import com.talvevik.wemixauth.a2a.data.AccessToken

class TokenStorage(context: Context) {
    /**
     * Every read and write opens this single preferences file, and the key fields below name its
     * entries.
     */
    val prefsName = "WEMIX_PREFS"
    val authTokenKey = "WEMIX_AUTH_TOKEN"
    val refreshTokenKey = "WEMIX_REFRESH_TOKEN"
    val expiresInKey = "WEMIX_EXPIRES_IN"
    val tokenTypeKey = "WEMIX_TOKEN_TYPE"
    val optionsKey = "WEMIX_OPTIONS"

    /**
     * Below M the stored string is parsed directly as ClientConfig JSON, while from M on it is
     * first decrypted by TokenCipher and the resulting bytes are turned into a String before Gson
     * parses them.
     */
    fun getWemixOptions(context: Context): ClientConfig {
        if (WemixSdk.logEnabled) Log.d("WEMIX_LOG", "getWemixOptions")

        val sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val option = sharedPreferences.getString(optionsKey, "")!!
            Gson().fromJson(option, ClientConfig::class.java)
        } else {
            try {
                val ciphertext = sharedPreferences.getString(optionsKey, "")!!
                val plaintext = TokenCipher.decrypt(ciphertext)
                Gson().fromJson(String(plaintext), ClientConfig::class.java)
            } catch (e: ArrayIndexOutOfBoundsException) {
                throw Exception(WemixError.fromCause(ErrorCause.DecryptionError))
            }
        }
    }

    /**
     * Read mirror of saveAccessToken: only the two token strings are decrypted, expiresIn and
     * tokenType are stored plain in both branches, and expiresIn is 0 when absent.
     */
    fun getAccessToken(context: Context): AccessToken {
        val sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val authToken = sharedPreferences.getString(authTokenKey, "")
            val refreshToken = sharedPreferences.getString(refreshTokenKey, "")
            val expiresIn = sharedPreferences.getLong(expiresInKey, 0)
            val tokenType = sharedPreferences.getString(tokenTypeKey, "")

            AccessToken(authToken!!, refreshToken!!, expiresIn, tokenType)
        } else {
            try {
                val authTokenCipher = sharedPreferences.getString(authTokenKey, "")!!
                val authTokenPlainBytes: ByteArray = TokenCipher.decrypt(authTokenCipher)

                val refreshTokenCipher = sharedPreferences.getString(refreshTokenKey, "")!!
                val refreshTokenPlainBytes: ByteArray = TokenCipher.decrypt(refreshTokenCipher)

                val expiresIn = sharedPreferences.getLong(expiresInKey, 0)
                val tokenType = sharedPreferences.getString(tokenTypeKey, "")

                return AccessToken(String(authTokenPlainBytes), String(refreshTokenPlainBytes), expiresIn, tokenType)
            } catch (e: ArrayIndexOutOfBoundsException) {
                throw Exception(WemixError.fromCause(ErrorCause.DecryptionError))
            }
        }
    }

    fun saveAccessToken(context: Context, accessToken: AccessToken) {
        val sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val sharedPreferencesEditor = sharedPreferences.edit()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            sharedPreferencesEditor.putString(authTokenKey, accessToken.accessToken)
            sharedPreferencesEditor.putString(refreshTokenKey, accessToken.refreshToken)
            sharedPreferencesEditor.putLong(expiresInKey, accessToken.expiresIn)
            sharedPreferencesEditor.putString(tokenTypeKey, accessToken.tokenType)
            // commit writes synchronously, so the values are on disk when this method returns.
            sharedPreferencesEditor.commit()
        } else {
            try {
                // Each token is encrypted separately into its own stored string.
                val authTokenCipher = TokenCipher.encrypt(accessToken.accessToken.toByteArray())
                sharedPreferencesEditor.putString(authTokenKey, authTokenCipher)

                // A null refreshToken throws at the !! and is caught below as EncryptionError, and
                // because commit runs last in the try, any failure leaves the stored values
                // unchanged.
                val refreshTokenCipher = TokenCipher.encrypt(accessToken.refreshToken!!.toByteArray())
                sharedPreferencesEditor.putString(refreshTokenKey, refreshTokenCipher)

                sharedPreferencesEditor.putLong(expiresInKey, accessToken.expiresIn)
                sharedPreferencesEditor.putString(tokenTypeKey, accessToken.tokenType)
                sharedPreferencesEditor.commit()
            } catch (e: java.lang.Exception) {
                throw Exception(WemixError.fromCause(ErrorCause.EncryptionError))
            }
        }
    }
}
