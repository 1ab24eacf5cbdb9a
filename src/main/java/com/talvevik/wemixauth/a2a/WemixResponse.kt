/*
 * Carries an ErrorCause and a message as an Exception and renders them as a small JSON object with
 * a code and a message.
 */
package com.talvevik.wemixauth.a2a

import org.json.JSONObject

class WemixResponse(val reason: ErrorCause, msg: String) : Exception(msg) {
    fun toJson() : String {
        // Falls back to code 1 when the cause has no detail or its detail has no code.
        val errorCode = reason.detail?.code ?: 1
        // quote escapes the message and wraps it in quotes, so a message a"b becomes "a\"b" in the
        // output.
        return "{ \"code\" : $errorCode, \"message\" : ${JSONObject.quote(message)}}"
    }

    companion object {
        @JvmStatic
        @Throws(NoSuchFieldException::class)
        fun create(cause: ErrorCause, e: Throwable?) : WemixResponse {
            return createFromCause(cause, e)
        }

        @JvmStatic
        @Throws(NoSuchFieldException::class)
        fun createFromCause(reason: ErrorCause, e: Throwable?) : WemixResponse {
            // The throwable's message comes first, then the cause's detail value, then "unknown
            // error.". With a null throwable, the message comes from the cause alone.
            val message = e?.message ?: reason.detail?.value ?: "unknown error."

            return WemixResponse(reason, message)
        }
    }
}
