/*
 * Sets up the app at startup, but only in the app's main process: it applies the saved night mode,
 * registers network callback events that report to the injected monitoring repository, and
 * initializes notifications. Hilt fills the three injected fields during super.onCreate().
 * WorkManager takes its configuration from this class, so workers are built by the Hilt worker
 * factory.
 */
package com.braratec.secure.vpn

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build

import androidx.appcompat.app.AppCompatDelegate
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration

import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.repo.network_monitoring.INetworkMonitoringRepository
import com.braratec.secure.vpn.data.repo.notification.INotificationRepository
import com.braratec.secure.vpn.data.util.NetworkMonitoringUtil
import com.braratec.secure.vpn.ui.theme.resolveKloxThemeForLaunchWindow

import dagger.hilt.android.HiltAndroidApp

import javax.inject.Inject

@HiltAndroidApp(Application::class)
class KloxVpnApp : Hilt_KloxVpnApp(), Configuration.Provider {

    @Inject
    lateinit var networkMonitoringRepository: INetworkMonitoringRepository

    @Inject
    lateinit var notificationRepository: INotificationRepository

    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    override fun onCreate() {
        // The lateinit fields are injected inside this call, so they must not be read before it.
        super.onCreate()

        // Any other process of the app returns here, so the setup below runs in the main process
        // only.
        if (!isMainProcess()) return

        applyPersistedNightMode()

        NetworkMonitoringUtil(
            context = this,
            repository = networkMonitoringRepository
        ).registerNetworkCallbackEvents()

        notificationRepository.initialize()
    }

    private fun isMainProcess(): Boolean {
        // From Android P on, the platform reports the process name directly. On older versions,
        // the name is found by matching this pid in the running process list.
        val processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getProcessName()
        } else {
            val pid = android.os.Process.myPid()
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            activityManager?.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
        }
        // A name that cannot be found counts as the main process, so setup is not skipped.
        return processName == null || processName == packageName
    }

    /**
     * Applies the persisted theme as the default night mode; follows the system when no theme is stored.
     */
    private fun applyPersistedNightMode() {
        val app = this
        val theme = resolveKloxThemeForLaunchWindow(app, AppDataStore.peekThemeForLaunchWindow(app))
        AppCompatDelegate.setDefaultNightMode(
            when {
                // A missing stored theme takes priority over whatever theme was resolved.
                AppDataStore.peekThemeForLaunchWindow(app) == null ->
                    AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                // For example, a stored dark theme gives MODE_NIGHT_YES and a stored light theme
                // gives MODE_NIGHT_NO.
                theme.isDark -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_NO
            }
        )
    }

    override fun getWorkManagerConfiguration(): Configuration {
        // With this factory, workers built by WorkManager can receive Hilt-injected dependencies.
        return Configuration.Builder().setWorkerFactory(workerFactory).build()
    }
}
