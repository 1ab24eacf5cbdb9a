/*
 * Wraps a call's outcome as success data, a thrown error, or a network failure.
 */
package com.talvevik.wemixauth.a2a.data

/**
 * out T lets Error and NetworkError, typed with Nothing, stand in for any Response<T>.
 */
sealed class Response<out T> {
    data class Success<out T>(val data: T): Response<T>()
    data class Error(val ex: Throwable): Response<Nothing>()
    object NetworkError: Response<Nothing>()
}
