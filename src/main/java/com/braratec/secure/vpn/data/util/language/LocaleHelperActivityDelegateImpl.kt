package com.braratec.secure.vpn.data.util.language

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import com.braratec.secure.vpn.data.persistent.AppDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import java.util.Locale

/**
 * Puts the app locale stored in [AppDataStore] into an activity's configuration, so its resources
 * and layout direction follow the same language as the app's strings.
 */
class LocaleHelperActivityDelegateImpl {

    private var locale: Locale = Locale.getDefault()

    // The stored tag is read synchronously: the configuration has to be right before the first
    // frame.
    private fun storedLocale(context: Context): Locale = Locale.forLanguageTag(
        runBlocking { AppDataStore.getInstance(context.applicationContext ?: context).appLocale.first() }
    )

    fun onCreate(activity: Activity) {
        activity.window.decorView.layoutDirection = activity.resources.configuration.layoutDirection
    }

    fun attachBaseContext(base: Context): Context {
        locale = storedLocale(base)
        val configuration = Configuration(base.resources.configuration)
        configuration.setLocale(locale)
        return base.createConfigurationContext(configuration)
    }

    fun applyOverrideConfiguration(base: Context, overrideConfiguration: Configuration?): Configuration? {
        overrideConfiguration?.setLocale(locale)
        return overrideConfiguration
    }

    /** A locale stored while the activity was in the background takes effect on return. */
    fun onResumed(activity: Activity) {
        if (storedLocale(activity) != locale) activity.recreate()
    }

    fun onPaused() {}

    fun setLocale(activity: Activity, newLocale: Locale, isActivityRestart: Boolean) {
        runBlocking { AppDataStore.getInstance(activity.applicationContext).setAppLocale(newLocale.toLanguageTag()) }
        locale = newLocale
        if (isActivityRestart) activity.recreate()
    }

    /** Dates and numbers are formatted in [calLocale] while the texts keep the app locale. */
    fun setCalLocale(activity: Activity, calLocale: Locale) {
        Locale.setDefault(Locale.Category.FORMAT, calLocale)
    }
}
