/*
 * Forwards a user lookup to a WemixCallback: a non-null user goes to onSuccess and a non-null
 * error to onError. Each is checked separately.
 */
package com.talvevik.wemixauth.a2a

import com.talvevik.wemixauth.a2a.data.WemixUser

internal class UserInfoCallback(private val callback: WemixCallback<WemixUser>) : (WemixUser?, WemixError?) -> Unit {

    override fun invoke(user: WemixUser?, error: WemixError?) {
        if (user != null) {
            callback.onSuccess(user)
        }

        if (error != null) {
            callback.onError(error)
        }
    }
}
