/*
 * Turns a JSON response into a SignPayload holding an address, an access token and a list of items
 * to sign. The nested Parser walks each hashData entry, attaches an optional memo, and stores the
 * entry as a hash when a non-empty hash string is present, otherwise as a list of message fields.
 * Entries with neither are skipped. A JSONException from any required field is rethrown as a
 * generic Exception.
 */
package com.talvevik.wemixauth.a2a.data

import app.json.util.JsonHelper
import app.auth.flow.core.parser.ResponseParser
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class SignPayload(val accessToken: String, val address: String, val signDataList: List<SignData>) {

    class Parser : ResponseParser<SignPayload> {
        override fun parse(str: String): SignPayload {
            try {
                val obj = JSONObject(str)

                val address = obj.getString("address")
                // A missing accessToken becomes an empty string, while a missing address makes
                // getString throw and aborts the parse.
                val accessToken = JsonHelper.getStringOrDefault(obj, "accessToken", "")

                val signDataList: MutableList<SignData> = mutableListOf()

                // hash data
                val hashDataObjs: JSONArray = obj.getJSONArray("hashData")
                for (i in 0 until hashDataObjs.length()) {

                    val obj = hashDataObjs.getJSONObject(i)

                    // A missing or non-integer type aborts the whole parse; an unknown number
                    // still goes through SignType.create.
                    val type = obj.getInt("type")
                    // hash
                    var hash: String? = try {
                        if (!obj.isNull("hash")) obj.getString("hash") else null
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                    // message
                    val message: JSONArray? = try {
                        obj.getJSONArray("message")
                    } catch (e: Exception) {
                        null
                    }
                    // memo
                    var memo: Memo? = null
                    val memoObj: JSONObject? = try {
                        obj.getJSONObject("memo")
                    } catch (e: Exception) {
                        null
                    }
                    memoObj?.let {
                        val text: String = JsonHelper.getStringOrDefault(memoObj, "text", "")
                        // The theme defaults to GREEN's name when missing, then goes through
                        // MemoTheme.create.
                        val theme: String = JsonHelper.getStringOrDefault(memoObj, "theme", MemoTheme.GREEN.name)

                        memo = Memo(text, MemoTheme.create(theme))
                    }

                    // Hash takes precedence, so an entry with hash "ab" and three message fields
                    // yields only HashData.Hash("ab").
                    if (hash != null && hash.isNotEmpty()) {

                        signDataList.add(SignData(SignType.create(type), HashData.Hash(hash), memo))
                    } else {
                        message?.let {
                            // With no hash and an empty or absent message nothing is added, so
                            // signDataList can be shorter than hashData.
                            if (it.length() > 0) {
                                val messageDatas: MutableList<MessageData> = mutableListOf()
                                for (i in 0 until it.length()) {

                                    val obj = it.getJSONObject(i)

                                    // Missing fields default to empty strings; only a non-object
                                    // element throws.
                                    val messageType: String = JsonHelper.getStringOrDefault(obj, "type", "")
                                    val value: String = JsonHelper.getStringOrDefault(obj, "value", "")
                                    val name: String = JsonHelper.getStringOrDefault(obj, "name", "")

                                    messageDatas.add(MessageData(messageType, value, name))
                                }

                                signDataList.add(SignData(SignType.create(type), HashData.Message(messageDatas), memo))
                            }
                        }
                    }
                }

                return SignPayload(accessToken, address, signDataList)
            } catch (e: JSONException) {
                e.printStackTrace()
                // The caught JSONException is only printed, and callers see a message-only
                // Exception.
                throw Exception("parsing error")
            }
        }
    }
}
