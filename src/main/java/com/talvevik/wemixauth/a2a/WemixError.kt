package com.talvevik.wemixauth.a2a

import app.auth.flow.core.ErrorDetail
import org.json.JSONObject

/**
 * The error an SDK call ends with. It travels in Intents and Bundles as a Serializable.
 */
class WemixError(val reason: ErrorCause, msg: String, e: Throwable?) : Exception(msg, e) {
    /**
     * The same code as WemixResponse: the ErrorDetail code of the cause, or 1 when it has none.
     */
    fun toJson(): String {
        val errorCode = reason.detail?.code ?: 1
        return JSONObject().put("code", errorCode).put("message", message).toString()
    }

    companion object {
        /**
         * A throwable's message wins over the cause's ErrorDetail text; with neither, the message
         * is the cause's name.
         */
        @JvmStatic
        @JvmOverloads
        fun create(cause: ErrorCause, e: Throwable? = null): WemixError {
            val message = e?.message ?: cause.detail?.value ?: cause.name
            return WemixError(cause, message, e)
        }

        @JvmStatic
        @JvmOverloads
        fun of(cause: ErrorCause, e: Throwable? = null): WemixError = create(cause, e)

        @JvmStatic
        fun fromCause(cause: ErrorCause): WemixError = create(cause)
    }
}

/**
 * The ErrorDetail on this cause's enum constant, if it has one.
 */
internal val ErrorCause.detail: ErrorDetail?
    get() = javaClass.getField(name).getAnnotation(ErrorDetail::class.java)
