/*
 * Request stages; get maps an ordinal back and throws for an index outside 0 to 2.
 */
package com.talvevik.wemixauth.a2a.data

enum class AuthStatus {
    PREPARE, PENDING, CONFIRM;
    companion object {
        fun get(index: Int) = values()[index]
    }
}
