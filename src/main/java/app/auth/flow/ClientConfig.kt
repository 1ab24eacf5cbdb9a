/*
 * Holds the client id and base URL, plus the package name, the package signature and the client
 * hash. All of these are read from the Context once, at construction.
 */
package app.auth.flow

import android.content.Context

class ClientConfig(context: Context, val clientId: String, val baseUrl: String) {
    /**
     * An empty string is used when signatureFor returns null.
     */
    val signature: String = PackageSignatures.signatureFor(context.packageManager, context.packageName) ?: ""
    val packageName: String = context.packageName
    val clientHash: String = PackageSignatures.hashOf(clientId)

    // Drops one trailing slash from the base before appending the path
    fun buildUrl(base: String, path: String): String {
        val baseUrl = if (base.endsWith("/")) base.substring(0, base.length - 1) else base
        return baseUrl + path
    }

    /**
     * Recomputed on every read, not cached.
     */
    val lowerCaseClientId: String get() = clientId.lowercase()
}
