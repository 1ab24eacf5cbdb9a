package com.talvevik.wemixauth.a2a.data

import android.os.Parcel
import android.os.Parcelable

data class AuthResult(
    val requestId: String,
    val accessToken: AccessToken
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        AccessToken(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(requestId)
        accessToken.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AuthResult> {
        override fun createFromParcel(parcel: Parcel): AuthResult {
            return AuthResult(parcel)
        }

        override fun newArray(size: Int): Array<AuthResult?> {
            return arrayOfNulls(size)
        }
    }
}
