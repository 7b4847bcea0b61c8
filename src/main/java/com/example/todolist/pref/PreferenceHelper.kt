/*
 * Gives the whole app one place to get its SharedPreferences.
 */
package com.example.todolist.pref

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * The app's flags live in the default preferences, the same file MyForeGroundService reads.
 */
object PreferenceHelper {
    /**
     * Looked up again on each call, and the framework always returns the package's default
     * preferences file.
     */
    fun defaultPreference(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)
}
