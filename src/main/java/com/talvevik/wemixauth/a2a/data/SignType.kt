/*
 * Maps the integer sign type codes 1, 2 and 3 to enum constants, and create returns AUTHENTICATION
 * for any other value.
 */
package com.talvevik.wemixauth.a2a.data

// 1:auth / 2:message / 3:transaction
enum class SignType(val value: Int) {
    AUTHENTICATION(1),
    MESSAGE(2),
    TRANSACTION(3);
    companion object {
        @JvmStatic
        fun create(value: Int): SignType {
            return when (value) {
                AUTHENTICATION.value -> AUTHENTICATION
                MESSAGE.value -> MESSAGE
                TRANSACTION.value -> TRANSACTION
                else -> AUTHENTICATION
            }
        }
    }


}
