/*
 * Describes a request's current status and optional result, parsed from JSON by Parser or moved
 * through a Parcel. Status crosses the Parcel as its ordinal and is rebuilt through
 * AuthStatus.get, so reordering the AuthStatus constants changes how an ordinal maps back.
 */
package com.talvevik.wemixauth.a2a.data

import android.os.Parcel
import android.os.Parcelable
import app.auth.flow.core.parser.ResponseParser
import org.json.JSONObject

data class ResultData(
    val requestId: String,
    val status: AuthStatus,
    val result: String?
): Parcelable {
    /**
     * Reads requestId, the status ordinal, then result, matching writeToParcel; an ordinal outside
     * AuthStatus throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        AuthStatus.get(parcel.readInt()),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(requestId)
        // Written as its ordinal: CONFIRM goes out as 2, and AuthStatus.get(2) restores it.
        parcel.writeInt(status.ordinal)
        parcel.writeString(result)
    }
    override fun describeContents(): Int { return 0 }

    class Parser : ResponseParser<ResultData> {
        override fun parse(str: String): ResultData {
            try {
                val json = JSONObject(str)
                // Matching is case-sensitive and only the three lowercase strings are accepted;
                // any other value, such as "PENDING", throws and becomes the parsing error below.
                val status = when (json.getString("status")) {
                    "prepare" -> AuthStatus.PREPARE
                    "pending" -> AuthStatus.PENDING
                    "confirm" -> AuthStatus.CONFIRM
                    else -> throw Exception()
                }
                // result is read with getString, so its key must be present even though the field
                // is nullable.
                return ResultData(json.getString("request_id"), status, json.getString("result"))
            } catch (e: Exception) {
                throw Exception("parsing error")
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<ResultData> {
        override fun createFromParcel(parcel: Parcel): ResultData {
            return ResultData(parcel)
        }

        override fun newArray(size: Int): Array<ResultData?> {
            return arrayOfNulls(size)
        }
    }
}
