/*
 * Forwards a sign outcome to a WemixCallback: a non-null result goes to onSuccess and a non-null
 * error to onError. The two checks are independent.
 */
package com.talvevik.wemixauth.a2a

import com.talvevik.wemixauth.a2a.data.SignResult

internal class SignCallback(private val callback: WemixCallback<SignResult>): (SignResult?, WemixError?) -> Unit {

    override fun invoke(result: SignResult?, error: WemixError?) {
        if (result != null) {
            callback.onSuccess(result)
        }

        if (error != null) {
            callback.onError(error)
        }
    }
}
