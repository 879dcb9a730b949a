/*
 * Stores everything in private-mode SharedPreferences. The agreement flag and the last-login
 * string share one fixed file, while the generic string and int helpers use whatever file and key
 * the caller names. Writes go through apply, which queues them to disk in the background, and a
 * read right after a write already sees the new value.
 */
package com.torrelia.login

import android.content.Context

/**
 * The SDK's SharedPreferences: the agreement checkbox, the last login record and small values
 * other parts keep under a file and key of their own.
 */
object AgreementStore {

    private const val PREFS = "gs_common_prefs"
    private const val KEY_AGREED = "agreement_agreed"
    private const val KEY_LAST_LOGIN = "last_login_info"

    /**
     * Defaults to false, so a fresh install or cleared app data counts as not agreed.
     */
    fun isAgreed(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false)

    fun setAgreed(context: Context, agreed: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, agreed).apply()
    }

    /** The last login record, as LastLoginManager writes it. */
    fun save(context: Context, content: String) {
        save(context, PREFS, KEY_LAST_LOGIN, content)
    }

    fun load(context: Context): String = load(context, PREFS, KEY_LAST_LOGIN, "")

    fun save(context: Context, file: String, key: String, value: String) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    /**
     * getString can return null, so the elvis falls back to defValue and callers always get a
     * non-null String.
     */
    fun load(context: Context, file: String, key: String, defValue: String): String =
        context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue) ?: defValue

    fun getInt(context: Context, file: String, key: String, defValue: Int): Int =
        context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, defValue)

    fun putInt(context: Context, file: String, key: String, value: Int) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply()
    }
}
