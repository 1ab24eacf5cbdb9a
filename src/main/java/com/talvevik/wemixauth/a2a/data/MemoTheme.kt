/*
 * Maps a theme name to a color constant, ignoring case.
 */
package com.talvevik.wemixauth.a2a.data

import java.util.Locale

enum class MemoTheme {
    RED, YELLOW, GREEN;

    companion object {
        @JvmStatic
        fun create(name: String): MemoTheme {
            // Locale.ROOT makes "red" become RED on any device locale; any unknown name falls back
            // to GREEN instead of throwing.
            return try {
                valueOf(name.toUpperCase(Locale.ROOT))
            } catch (e: Exception) {
                GREEN
            }
        }
    }
}
