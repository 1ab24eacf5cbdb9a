package com.talvevik.wemixauth.a2a.data

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONObject

/**
 * The wallet's signatures, one for each SignData, in the order they were sent.
 */
data class SignResult(
    val requestId: String,
    val signatures: List<String>
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.createStringArrayList()!!
    )

    fun toJson(): String {
        return JSONObject()
            .put("request_id", requestId)
            .put("result", JSONArray(signatures))
            .toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(requestId)
        parcel.writeStringList(signatures)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SignResult> {
        override fun createFromParcel(parcel: Parcel): SignResult {
            return SignResult(parcel)
        }

        override fun newArray(size: Int): Array<SignResult?> {
            return arrayOfNulls(size)
        }
    }
}
