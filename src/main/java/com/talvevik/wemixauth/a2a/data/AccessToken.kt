/*
 * Holds a token set built either from a JSON body by the nested Parser or from a Parcel through
 * CREATOR, and sent back out by writeToParcel or as hand-built JSON by toJson. The Parcel
 * constructor reads the four fields in the exact order writeToParcel writes them, so the two must
 * change together.
 */
package com.talvevik.wemixauth.a2a.data

import android.os.Parcel
import android.os.Parcelable
import app.auth.flow.core.parser.ResponseParser
import org.json.JSONObject

data class AccessToken(
    val accessToken: String,
    val refreshToken: String?,
    val expiresIn: Long,
    val tokenType: String?
): Parcelable {
    /**
     * Reads accessToken, refreshToken, expiresIn, then tokenType to match writeToParcel; the !!
     * throws if the first string was written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readLong(),
        parcel.readString()
    )

    /**
     * A null refreshToken or tokenType is written as the quoted string "null", not as JSON null.
     */
    fun toJson(): String = "{" +
            "\"access_token\":\"${accessToken}\" " +
            ",\"refresh_token\":\"${refreshToken}\"" +
            ",\"expires_in\":${expiresIn}" +
            ",\"token_type\":\"${tokenType}\"" +
            "}"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accessToken)
        parcel.writeString(refreshToken)
        parcel.writeLong(expiresIn)
        parcel.writeString(tokenType)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Parser : ResponseParser<AccessToken> {
        override fun parse(str: String): AccessToken {
            try {
                val json = JSONObject(str)
                // All four keys are required, because getString and getLong throw on a missing
                // key, so refresh_token and token_type must be present even though those fields
                // are nullable.
                return AccessToken(json.getString("access_token"), json.getString("refresh_token"), json.getLong("expires_in"), json.getString("token_type"))
            } catch (e: Exception) {
                // Malformed JSON and missing keys both surface as the same generic message,
                // without the original cause.
                throw Exception("parsing error")
            }
        }
    }
    companion object CREATOR : Parcelable.Creator<AccessToken> {
        override fun createFromParcel(parcel: Parcel): AccessToken {
            return AccessToken(parcel)
        }

        override fun newArray(size: Int): Array<AccessToken?> {
            return arrayOfNulls(size)
        }
    }
}
