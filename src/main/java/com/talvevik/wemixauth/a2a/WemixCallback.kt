package com.talvevik.wemixauth.a2a

/**
 * Receives the outcome of one SDK call: the value, or the error that ended it.
 */
interface WemixCallback<T> {
    fun onSuccess(value: T)
    fun onError(error: WemixError)
}
