/*
 * Holds a user's id, address and sub, and moves them between JSON, a Parcel and a plain object.
 * The Parcel constructor must read the three strings in the same order that writeToParcel writes
 * them. CREATOR lets Android rebuild instances and arrays from a Parcel. Parser builds a user from
 * a JSON response, and toJson serializes one back out.
 */
package com.talvevik.wemixauth.a2a.data

import android.os.Parcel
import android.os.Parcelable
import app.auth.flow.core.parser.ResponseParser
import org.json.JSONObject

data class WemixUser(
    val userId: String,
    val address: String,
    val sub: String
) : Parcelable {

    /**
     * The non-null assertions mean that a Parcel holding a null string throws
     * NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    fun toJson(): String {
        return JSONObject()
            .put("user_id", userId)
            .put("address", address)
            .put("sub", sub)
            .toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(address)
        parcel.writeString(sub)
    }

    companion object CREATOR : Parcelable.Creator<WemixUser> {
        override fun createFromParcel(parcel: Parcel): WemixUser {
            return WemixUser(parcel)
        }

        override fun newArray(size: Int): Array<WemixUser?> {
            return arrayOfNulls(size)
        }
    }

    class Parser : ResponseParser<WemixUser> {
        override fun parse(str: String): WemixUser {
            try {
                val obj = JSONObject(str)

                // Parser expects the key userid while toJson writes user_id, so the two JSON
                // formats are not interchangeable.
                val userId = obj.getString("userid")
                val address = obj.getString("address")
                val sub = obj.getString("sub")

                return WemixUser(userId, address, sub)
            } catch (e: Exception) {
                throw Exception("parsing error")
            }
        }
    }

}
