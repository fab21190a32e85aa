/*
 * Picks the app's language and saves it as an index into the build's language list, and rebuilds
 * locale-dependent state when it changes. The constructor restores the saved index or falls back
 * to the OS display language. setPreferredLanguage then runs in order: persist the index, set the
 * JVM default locale, reset the database, reinitialize the app's managers and messaging, and
 * report metrics.
 */
package com.allevan.android.goevent.goframework.manager

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import com.allevan.android.goevent.BuildConfig
import com.allevan.android.goevent.derivation.Config_Android
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.root.GoeventApplication
import java.util.Locale

class GOLocaleManager private constructor(context: Context) : GOManager {

    val langSize: Int
        get() = languages.size

    /**
     * Language codes from the build config; the saved value is a position in this list, so
     * reordering it changes which language a saved index selects.
     */
    private val languages: List<String> = BuildConfig.LANGUAGE_CODE.toList()
    private val languageCodes: Array<String> = TextUtils.split(Config_Android.Project.LANGUAGES, ",")
    val languageStringCode: String
        get() = languageCodes[language]
    var locale: Locale? = null
        private set
    var language: Int
        private set
    internal var mContext: Context = context.applicationContext
    init {
        // A missing stored value reads as -1, which the range check below treats the same as a
        // stale out-of-range index.
        language = SecureSharedPreferences("goevent", mContext).getInt(GOUtils.getLanguage(), -1)
        if (language < 0 || language >= languages.size) {
            // Example: with languages en and fr and an OS display language of de, indexOf gives
            // -1, so index 0 (en) is chosen and saved.
            language = languages.indexOf(defaultLocale.language)
            if (language < 0) {
                language = 0
            }
            SecureSharedPreferences("goevent", mContext).edit().putInt(GOUtils.getLanguage(), language).apply()
        }

        require(languages.size == languageCodes.size) { "LANGUAGES NUMBER : YOUR GOEVENT.PROPERTIES AND CONFIG_ANDROID.JAVA DOES NOT MATCH" }
        locale = Locale(languages[language])
    }

    /**
     * languageCode must lie in 0 until langSize, otherwise languages[language] throws after the
     * new value has already been persisted; mContext must be a GoeventApplication for the casts
     * below.
     */
    fun setPreferredLanguage(languageCode: Int) {
        language = languageCode
        SecureSharedPreferences("goevent", mContext).edit().putInt(GOUtils.getLanguage(), languageCode).apply()
        locale = Locale(languages[language])
        Locale.setDefault(locale!!)
        // The database is reset after the default locale changes, so data reloaded afterwards
        // follows the new language.
        GOSQLiteProvider.getInstance(mContext).resetDatabase()
        (mContext as GoeventApplication).flushManagers()
        (mContext as GoeventApplication).initMessaging()

        val bundle = Bundle()
        bundle.putString("user_language", languageStringCode)
        GOMetricsManager.from(mContext).setUserProperties(bundle)
        GOMetricsManager.from(mContext).sendEvent("user_settings_language", "change", languageStringCode, null)
        GOMetricsManager.from(mContext).restartSession()
    }

    /**
     * Does nothing when the OS display language is not one of the configured codes.
     */
    fun setPreferredLanguageToOSLocale() {
        val languageCode = languages.indexOf(defaultLocale.language)

        if (languageCode >= 0) {
            setPreferredLanguage(languageCode)
        }
    }

    override fun flush(context: Context) {}

    companion object {

        private var instance: GOLocaleManager? = null

        fun from(context: Context): GOLocaleManager {
            if (instance == null) {
                instance = GOLocaleManager(context)
            }

            return instance!!
        }

        val defaultLocale: Locale
            get() = if (Build.VERSION.SDK_INT >= 24) {
                Locale.getDefault(Locale.Category.DISPLAY)
            } else {
                @Suppress("DEPRECATION")
                Locale.getDefault()
            }
    }
}
