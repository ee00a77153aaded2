/*
 * Keeps app values in the private sp_data preferences file: a Boolean is stored as one, and any
 * other value as its toString text, to be read back with getString.
 */
package com.cybefen.rxhj.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * One SharedPreferences file for the values the app stores.
 */
object SPUtils {

    private fun sp(context: Context): SharedPreferences = context.getSharedPreferences("sp_data", Context.MODE_PRIVATE)

    fun put(context: Context, key: String, value: Any) {
        val editor = sp(context).edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun getBoolean(context: Context, key: String): Boolean = sp(context).getBoolean(key, false)

    /**
     * A missing key gives an empty string, never null.
     */
    fun getString(context: Context, key: String): String = sp(context).getString(key, "") ?: ""
}
