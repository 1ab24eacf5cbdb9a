package com.talvevik.wemixauth.a2a.data

/**
 * One item for the wallet to sign: a ready hash, or typed message fields that the wallet hashes.
 */
data class SignData(val type: SignType, val hashData: HashData, val memo: Memo?)

sealed class HashData {
    data class Hash(val hash: String) : HashData()
    data class Message(val messages: List<MessageData>) : HashData()
}

data class MessageData(val type: String, val value: String, val name: String)

data class Memo(val text: String, val theme: MemoTheme)
