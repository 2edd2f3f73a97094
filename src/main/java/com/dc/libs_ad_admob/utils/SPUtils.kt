package com.dc.libs_ad_admob.utils

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/**
 * The running app's SharedPreferences file "libs_ad_admob", found without a context.
 */
class SPUtils private constructor(private val preferences: SharedPreferences) {

    companion object {
        fun getInstance(): SPUtils {
            // ActivityThread is not in the public SDK, so it is reached by reflection.
            val application = Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null) as Application
            return SPUtils(application.getSharedPreferences("libs_ad_admob", Context.MODE_PRIVATE))
        }
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean = preferences.getBoolean(key, defValue)

    fun put(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }
}
