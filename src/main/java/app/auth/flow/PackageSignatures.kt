package app.auth.flow

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import com.talvevik.wemixauth.a2a.WemixSdk
import com.talvevik.wemixauth.a2a.data.AuthType
import com.talvevik.wemixauth.a2a.data.HashData
import com.talvevik.wemixauth.a2a.data.SignData
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest

/**
 * The app's and the wallet's package facts, and the text that goes into the wallet's deep link.
 */
internal object PackageSignatures {
    private const val WALLET_PACKAGE = "com.talvevik.wemixwallet"
    private const val WALLET_DEEP_LINK = "wemix-wallet://wemixnetwork.com/"

    /**
     * SHA-1 of the package's first signing certificate as hex, or null when it has none.
     */
    @Suppress("DEPRECATION")
    fun signatureFor(packageManager: PackageManager, packageName: String): String? {
        return try {
            val signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
            signatures?.firstOrNull()?.let { hex(MessageDigest.getInstance("SHA-1").digest(it.toByteArray())) }
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    fun hashOf(clientId: String): String = hex(MessageDigest.getInstance("SHA-256").digest(clientId.toByteArray()))

    /**
     * The sign request as the wallet reads it from the link's query: the address and the items in
     * the form Unity sends them (see SignPayload), URI-encoded. Null when there is nothing the
     * wallet could sign: no address, no item, an empty hash or a message without fields.
     */
    fun serialize(address: String, data: List<SignData>): String? {
        if (address.isEmpty() || data.isEmpty()) return null
        val hashData = JSONArray()
        for (item in data) {
            val entry = JSONObject().put("type", item.type.value)
            when (val hash = item.hashData) {
                is HashData.Hash -> if (hash.hash.isEmpty()) return null else entry.put("hash", hash.hash)
                is HashData.Message -> if (hash.messages.isEmpty()) return null else entry.put("message", JSONArray().apply {
                    hash.messages.forEach { put(JSONObject().put("type", it.type).put("value", it.value).put("name", it.name)) }
                })
            }
            item.memo?.let { entry.put("memo", JSONObject().put("text", it.text).put("theme", it.theme.name)) }
            hashData.put(entry)
        }
        return Uri.encode(JSONObject().put("address", address).put("hashData", hashData).toString())
    }

    fun isWalletInstalled(context: Context): Boolean {
        return try {
            context.packageManager.getPackageInfo(WALLET_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * A wallet too old for this SDK has no activity for its deep links.
     */
    fun isWalletSupported(context: Context): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(WALLET_DEEP_LINK + AuthType.AUTH.deepLinkAction())).setPackage(WALLET_PACKAGE)
        return context.packageManager.queryIntentActivities(intent, 0).isNotEmpty()
    }

    fun openUrl(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            if (WemixSdk.logEnabled) Log.d("WEMIX_LOG", "cannot open $url")
        }
    }

    private fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
