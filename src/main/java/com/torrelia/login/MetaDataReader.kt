/*
 * Looks up the manifest meta-data on every call, asking PackageManager each time instead of
 * caching the Bundle. An unknown package or an absent meta-data block falls back to the same
 * default as a missing key.
 */
package com.torrelia.login

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import com.torrora.android.sdk.SDKImpl

/**
 * Reads the host app's <meta-data> from its manifest. A missing key gives "" or false.
 */
object MetaDataReader {

    private fun metaData(context: Context): Bundle? {
        return try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    @JvmStatic
    fun getString(context: Context, key: String): String {
        // Any value type is turned into text, so an integer 5 in the manifest reads as "5".
        return metaData(context)?.get(key)?.toString() ?: ""
    }

    @JvmStatic
    fun getBoolean(context: Context, key: String): Boolean {
        val value = metaData(context)?.get(key) ?: return false
        // Accepts a real boolean true or any text equal to "true" in any case. So "TRUE" counts,
        // but "1" or "yes" reads as false.
        return value == true || value.toString().equals("true", true)
    }

    /** The language the host fixes with "QGLanguage", or the device's. */
    fun readLanguage(): String {
        // Needs SDKImpl to be initialized, because getContext throws before init.
        val language = getString(SDKImpl.getInstance().getContext(), "QGLanguage")
        return language.ifEmpty { java.util.Locale.getDefault().toLanguageTag() }
    }
}
