/*
 * Carries a single error message, parsed from a JSON body by Parser or moved through a Parcel.
 */
package com.talvevik.wemixauth.a2a.data

import android.os.Parcel
import android.os.Parcelable
import app.auth.flow.core.parser.ResponseParser
import org.json.JSONObject

data class ResultError(
    val error: String
): Parcelable {
    /**
     * Unlike the other Parcel constructors in this package, a null string becomes an empty message
     * instead of throwing.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(error)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Parser : ResponseParser<ResultError> {
        override fun parse(str: String): ResultError {
            try {
                val json = JSONObject(str)
                // Only the error key is read and other fields are ignored; a missing key becomes
                // the generic parsing error.
                return ResultError(json.getString("error"))
            } catch (e: Exception) {
                throw Exception("parsing error")
            }
        }
    }

    /**
     * Android looks up this object by the name CREATOR to rebuild instances; newArray returns
     * slots that start as null.
     */
    companion object CREATOR : Parcelable.Creator<ResultError> {
        override fun createFromParcel(parcel: Parcel): ResultError {
            return ResultError(parcel)
        }

        override fun newArray(size: Int): Array<ResultError?> {
            return arrayOfNulls(size)
        }
    }
}
