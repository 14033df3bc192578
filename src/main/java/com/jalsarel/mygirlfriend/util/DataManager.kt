/*
 * Keeps the app's stored flags in a private preferences file, reached through one shared instance.
 * initialize() must run before getInstance(), because the lateinit field throws until it is set.
 * Calling initialize() again replaces the instance.
 */
package com.jalsarel.mygirlfriend.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's preferences.
 */
class DataManager private constructor(context: Context) {
    private val preferences: SharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * The flag reads as false until it is first set. apply() writes to disk in the background but
     * updates the in-memory value at once, so a following get already sees the change.
     */
    var isPermissionChecked: Boolean
        get() = preferences.getBoolean(KEY_PERMISSION_CHECKED, false)
        set(value) = preferences.edit().putBoolean(KEY_PERMISSION_CHECKED, value).apply()

    companion object {
        private const val PREFERENCES_NAME = "data_manager"
        private const val KEY_PERMISSION_CHECKED = "permission_checked"
        private lateinit var instance: DataManager

        fun initialize(context: Context) {
            instance = DataManager(context)
        }

        fun getInstance() = instance
    }
}
