/*
 * Carries a request id and its expiry time, parsed from JSON by Parser or rebuilt from a Parcel
 * through CREATOR; the Parcel constructor and writeToParcel must keep the same field order.
 */
package com.talvevik.wemixauth.a2a.data

import android.os.Parcel
import android.os.Parcelable
import app.auth.flow.core.parser.ResponseParser
import org.json.JSONObject

data class RequestId(
    val requestId: String,
    val expiresIn: Int
): Parcelable {
    /**
     * Reads requestId then expiresIn, matching writeToParcel; the !! throws if the id was written
     * as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(requestId)
        parcel.writeInt(expiresIn)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Parser : ResponseParser<RequestId> {
        override fun parse(str: String): RequestId {
            try {
                val json = JSONObject(str)
                // Both keys are required; getInt also converts a numeric string, so "30" gives 30,
                // and throws if the value cannot be converted.
                return RequestId(json.getString("request_id"), json.getInt("expires_in"))
            } catch (e: Exception) {
                // Every failure, whether bad JSON, a missing key or a wrong type, becomes this one
                // generic message.
                throw Exception("parsing error")
            }
        }
    }
    companion object CREATOR : Parcelable.Creator<RequestId> {
        override fun createFromParcel(parcel: Parcel): RequestId {
            return RequestId(parcel)
        }

        override fun newArray(size: Int): Array<RequestId?> {
            return arrayOfNulls(size)
        }
    }
}
