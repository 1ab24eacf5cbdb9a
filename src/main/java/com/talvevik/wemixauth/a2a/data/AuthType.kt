/*
 * Pairs each request kind with a wire value and a deep-link action name.
 */
package com.talvevik.wemixauth.a2a.data

enum class AuthType(val value: String) {
    AUTH("auth") { override fun deepLinkAction() = "authentication" },
    SIGN("sign") { override fun deepLinkAction() = "signature" }
    ;
    abstract fun deepLinkAction(): String
}
