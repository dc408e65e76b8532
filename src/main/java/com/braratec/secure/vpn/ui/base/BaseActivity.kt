/*
 * Base activity that applies an app-chosen locale by forwarding its context setup and lifecycle
 * callbacks to one LocaleHelperActivityDelegateImpl. attachBaseContext and
 * applyOverrideConfiguration hand the delegate the context and configuration before the activity
 * uses them. onCreate, onResume and onPause notify it after the framework's own handling.
 */
package com.braratec.secure.vpn.ui.base

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import cafe.adriel.lyricist.Lyricist
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.util.language.LocaleHelperActivityDelegateImpl
import com.braratec.secure.vpn.ui.i18n.I18nString
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject

/**
 * Hilt generates Hilt_BaseActivity as a subclass of the class named in the annotation, and that
 * generated class performs field injection.
 */
@AndroidEntryPoint(AppCompatActivity::class)
abstract class BaseActivity : Hilt_BaseActivity() {

    companion object {
        const val LOGIN_STATUS = "login_status"
        const val LOGIN_STATUS_NOT_LOGGED_IN = "not_logged_in"
        const val LOGIN_STATUS_ALREADY_LOGIN = "already_login"
        const val LOGIN_STATUS_ALREADY_LOGIN_WITH_NO_ACCOUNT = "already_login_with_no_account"
        const val API_TOKEN = "api_token"
    }

    lateinit var language: Lyricist<I18nString>

    /**
     * Hilt fills this during creation, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var datastore: AppDataStore

    /**
     * Created in the initializer because attachBaseContext runs before onCreate and already needs
     * the delegate.
     */
    private val localeDelegate = LocaleHelperActivityDelegateImpl()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        localeDelegate.onCreate(this@BaseActivity)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    override fun attachBaseContext(base: Context) {
        // The delegate wraps the base context here, so resources resolve with the chosen locale
        // from the first lookup.
        super.attachBaseContext(localeDelegate.attachBaseContext(base))
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // Here baseContext is the context that attachBaseContext already wrapped.
        super.applyOverrideConfiguration(localeDelegate.applyOverrideConfiguration(
            baseContext, overrideConfiguration))
    }

    override fun onResume() {
        super.onResume()
        localeDelegate.onResumed(this@BaseActivity)
    }

    override fun onPause() {
        super.onPause()
        localeDelegate.onPaused()
    }

    fun showToast(message: String, itsError: Boolean = false) {
        // Currently shows nothing.
    }

    /**
     * Forwards to the delegate; isActivityRestart is passed on unchanged.
     */
    open fun updateLocale(locale: Locale, isActivityRestart: Boolean) {
        localeDelegate.setLocale(this@BaseActivity, locale, isActivityRestart)
    }

    open fun updateCalLocale(locale: Locale) {
        localeDelegate.setCalLocale(this@BaseActivity, locale)
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
