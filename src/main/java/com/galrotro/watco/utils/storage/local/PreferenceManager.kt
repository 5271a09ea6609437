/*
 * Wraps the app's private SharedPreferences file, named after the package, with typed getters and
 * setters. Each setter commits synchronously through one editor created at construction. Missing
 * keys read as "", false or 0.
 */
package com.galrotro.watco.utils.storage.local

import android.content.Context
import android.content.SharedPreferences

class PreferenceManager(context: Context) {
    private val pref: SharedPreferences =
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    private val editor = pref.edit()

    fun getString(key: String): String {
        val value = pref.getString(key, "")
        return "$value"
    }

    fun setString(key: String, value: String) {
        editor.putString(key, value)
        editor.commit()
    }

    fun getBoolean(key: String): Boolean {
        return pref.getBoolean(key, false)
    }

    fun setBoolean(key: String, value: Boolean) {
        editor.putBoolean(key, value)
        editor.commit()
    }

    fun getInt(key: String): Int {
        return pref.getInt(key, 0)
    }

    fun setInt(key: String, value: Int) {
        editor.putInt(key, value)
        editor.commit()
    }

    fun setStringArray(key: String, values: Array<String>) {
        val b = StringBuilder()
        for (v in values) {
            b.append(v)
            b.append(",")
        }
        // For ["a","b"] the builder holds "a,b," and "a,b" is stored; [""] still yields "," here,
        // so an empty string is stored.
        if (b.isNotEmpty()) {
            // drop the trailing separator
            editor.putString(key, b.substring(0, b.length - 1))
        } else {
            // An empty array removes the key, so the earlier values are not read back
            editor.remove(key)
        }
        editor.commit()
    }

    fun getStringArray(key: String): Array<String> {
        val value = pref.getString(key, " , ")
        // A missing key reads " , ", which splits into two single-space entries, and any stored
        // value containing a comma reads back as extra entries.
        return value!!.split(",").toTypedArray()
    }

}
