/*
 * Saves an app language tag and applies it. On API 33 and above, LocaleManager applies it right
 * away. On older versions it is only saved, and applyStoredLanguage later rewrites the resource
 * configuration from the saved value. If nothing has been saved, the language from MetaDataReader
 * is used. Both paths share the "app_language" key under "gs_common_prefs".
 */
package com.torrelia.login

import android.app.LocaleManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import android.text.TextUtils
import android.util.Log
import java.util.Locale

object LanguageUtil {

    @JvmStatic
    fun setAppLanguage(context: Context, language: String) {
        Log.d("GSLanguageUtil", "setAppLanguage: language = $language")
        // An empty tag is ignored: nothing is saved and the locale is left as it was.
        if (!TextUtils.isEmpty(language)) {
            saveLanguage(context, language)
            // Below API 33 the saved tag only takes effect at the next applyStoredLanguage call.
            if (Build.VERSION.SDK_INT >= 33) {
                val localeManager = context.getSystemService(LocaleManager::class.java)
                localeManager.applicationLocales = LocaleList.forLanguageTags(language)
            }
        }
    }

    private fun updateResources(context: Context?) {
        if (context == null) {
            return
        }
        // The language setAppLanguage saved wins over the host's and the device's.
        val language = AgreementStore.load(context, "gs_common_prefs", "app_language", "").ifEmpty { MetaDataReader.readLanguage() }
        Log.d("GSLanguageUtil", "updateResources: language = $language")
        // A plain tag such as "en" becomes a language-only locale; the region tags below need
        // explicit mapping, so "ZH-TW", once lowercased, becomes Locale.TAIWAN.
        var locale: Locale = Locale(language)
        when (language.lowercase()) {
            "zh-tw" -> locale = Locale.TAIWAN
            "zh-hk", "zh-mo" -> locale = Locale("zh", "HK")
            "zh-cn" -> locale = Locale.CHINA
        }
        // Sets the JVM default as well, so formatting that uses Locale.getDefault follows the app
        // language.
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        // Changes the passed context's resources in place, so strings loaded from it afterwards
        // use the new locale.
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
        context.createConfigurationContext(configuration)
    }

    @JvmStatic
    fun applyStoredLanguage(context: Context) {
        // From Android 13 on, the system already applies the locale that setAppLanguage gave
        // LocaleManager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            updateResources(context)
        }
    }

    private fun saveLanguage(context: Context, language: String) {
        AgreementStore.save(context, "gs_common_prefs", "app_language", language)
    }
}
