package com.talvevik.wemixauth.a2a.data

import org.json.JSONObject

data class AuthResultWithUserInfo(
    val requestId: String,
    val accessToken: AccessToken,
    val user: WemixUser
) {
    fun toJson(): String {
        return JSONObject()
            .put("request_id", requestId)
            .put("access_token", JSONObject(accessToken.toJson()))
            .put("user", JSONObject(user.toJson()))
            .toString()
    }
}
