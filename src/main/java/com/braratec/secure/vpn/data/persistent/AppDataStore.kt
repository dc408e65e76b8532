/*
 * Persists app state on Android in three Preferences DataStore files and one SharedPreferences
 * file. The main store holds the locale, theme choice, access token, base URLs, device and push
 * ids, user name, password and JSON-encoded settings. The "notifications" store holds JSON lists
 * of notifications, favourite server ids and last-connected servers, and the login-response store
 * holds one string. Getters either take the first snapshot or hand out a Flow, built by reader
 * classes that receive a store's data flow and this instance. Theme changes are also mirrored into
 * SharedPreferences so launch code can read them synchronously, and one shared instance comes from
 * getInstance.
 */
package com.braratec.secure.vpn.data.persistent

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import com.braratec.secure.vpn.data.models.ApplicationSettings
import com.braratec.secure.vpn.data.models.LastConnectedServerInfo
import com.braratec.secure.vpn.data.models.SingleNotification
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class AppDataStore(private val context: Context) {

    /**
     * Main store, kept in the file named by DATA_STORE_NAME; every key below except the list keys
     * and loginResponse is read and written here.
     */
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = DATA_STORE_NAME)

    internal val localeUserKey = stringPreferencesKey(KEY_USER_LOCALE)

    suspend fun setAppLocale(locale: String) {
        context.dataStore.edit { settings -> settings[localeUserKey] = locale }
    }

    fun getAppLocale(): Flow<String> {
        // Emits "en" while no locale has been stored, as appLocale does.
        return appLocale
    }

    internal val kloxThemeKey = stringPreferencesKey(KEY_KLOX_THEME)

    /**
     * True once a theme has been chosen through [setKloxTheme];
     * reset to false by [clearKloxTheme].
     */
    internal val kloxThemeUserSelectedKey =
        booleanPreferencesKey(KEY_KLOX_THEME_USER_SELECTED)

    /** The stored locale tag, "en" while none is stored. */
    @get:JvmName("appLocaleFlow")
    val appLocale: Flow<String> get() = LocaleFlow(context.dataStore.data, this)

    /** The theme name the user picked, or null while the app follows the system. */
    @get:JvmName("kloxThemeNameFlow")
    val kloxThemeName: Flow<String?> get() = AppDataStoreKloxThemeNameFlow(context.dataStore.data, this)

    /** Resolved theme name, or empty when never persisted. */
    fun getKloxThemeName(): Flow<String> =
        context.dataStore.data.map { it[kloxThemeKey] ?: "" }

    /**
     * Both keys change in one edit, so a reader never sees the new name with the old flag.
     */
    suspend fun setKloxTheme(themeName: String) {
        context.dataStore.edit { settings ->
            settings[kloxThemeKey] = themeName
            settings[kloxThemeUserSelectedKey] = true
        }
        // Runs only after the edit has been written; if the edit throws, the launch-window mirror
        // keeps its previous value.
        mirrorThemeForLaunchWindow(context, themeName)
    }

    /** Marks the theme as no longer user-selected and clears the launch-window mirror. */
    suspend fun clearKloxTheme() {
        // The stored theme name is left in place and only the flag changes, so getKloxThemeName
        // still emits the earlier name after this call.
        context.dataStore.edit { settings ->
            settings[kloxThemeUserSelectedKey] = false
        }
        mirrorThemeForLaunchWindow(context, null)
    }




    /**
     * Default settings while none are stored, as on the first launch.
     */
    suspend fun getAppSettings(): ApplicationSettings = AppSettingsFlow(context.dataStore.data, this).first()

    /**
     * The whole settings object is replaced by one JSON string; no field is merged with what was
     * stored.
     */
    suspend fun updateAppSettings(settings: ApplicationSettings) {
        context.dataStore.edit {
            it[applicationSettings] = Gson().toJson(settings)
        }
    }

    suspend fun updateAccessToken(accessToken: String) {
        context.dataStore.edit {
            it[accessTokenKey] = accessToken
        }
    }

    /**
     * firstOrNull yields null both when no token is stored and when the data flow ends without
     * emitting; isLoggedIn treats either as logged out.
     */
    suspend fun getAccessToken(): String? = AccessTokenFlow(context.dataStore.data, this).firstOrNull()


    /**
     * The default applies only when the first emission is null, that is, when no base URL has been
     * stored.
     */
    suspend fun getBaseUrl(): String = BaseUrlFlow(context.dataStore.data, this).first() ?: "https://api.service.example/"
    suspend fun updateBaseUrl(url: String) {
        context.dataStore.edit {
            it[baseUrlKey] = url
        }
    }

    /**
     * Falls back in two steps: temp URL, then stored base URL, then the default in getBaseUrl.
     */
    suspend fun getTempBaseUrl(): String = TempBaseUrlFlow(context.dataStore.data, this).first() ?: getBaseUrl()
    suspend fun updateTempBaseUrl(url: String) {
        context.dataStore.edit {
            it[tempBaseUrlKey] = url
        }
    }
    /**
     * An empty string stands for "no device id yet"; it cannot be told apart from an id stored as
     * "".
     */
    suspend fun getDeviceID(): String = DeviceIdFlow(context.dataStore.data, this).first() ?: ""
    suspend fun updateDeviceID(_deviceId: String) {
        context.dataStore.edit {
            it[deviceId] = _deviceId
        }
    }

    suspend fun getOneSignalPushSubscriptionID(): String = OneSignalPushSubscriptionIdFlow(context.dataStore.data, this).first() ?: ""
    suspend fun updateOneSignalPushSubscriptionID(id: String) {
        context.dataStore.edit {
            it[onesignalPushSubscriptionId] = id
        }
    }
    /**
     * Kept under its own key, so it and the current subscription id can differ until it is
     * updated.
     */
    suspend fun getReportedOneSignalPushSubscriptionID(): String = ReportedOneSignalPushSubscriptionIdFlow(context.dataStore.data, this).first() ?: ""
    suspend fun updateReportedOneSignalPushSubscriptionID(id: String) {
        context.dataStore.edit {
            it[onesignalPushSubscriptionIdReported] = id
        }
    }

    suspend fun getUserName(): String = UserNameFlow(context.dataStore.data, this).first() ?: ""
    suspend fun updateUserName(username: String) {
        context.dataStore.edit {
            it[loggedUserName] = username
        }
    }

    suspend fun getUserPassword(): String = UserPasswordFlow(context.dataStore.data, this).first() ?: ""
    /**
     * The value is written exactly as passed in.
     */
    suspend fun updateUserPassword(user_password: String) {
        context.dataStore.edit {
            it[loggedUserPassword] = user_password
        }
    }


    //----- notifications ------------
    suspend fun getNotificationList(): List<SingleNotification> {
        // Takes one snapshot; use getNotificationListByFlow to follow later changes.
        return NotificationListFlow(context.dataStoreForNotifications.data, this).first()
    }

    fun getNotificationListByFlow(): Flow<List<SingleNotification>> {
        return NotificationListFlow(context.dataStoreForNotifications.data, this)
    }
    suspend fun updateNotificationList(notification: SingleNotification) {
        // Read and rewritten in the one edit, which runs after any other: two pushes that arrive
        // together both stay.
        context.dataStoreForNotifications.edit {
            // Wrapping the edit's own preferences in a one-item flow lets the same reader parse
            // the snapshot being edited rather than a separately read one.
            val notifications = NotificationListFlow(flowOf(it), this).first().toMutableList()
            // Newest entries go first: with [B, A] stored, adding C gives [C, B, A].
            notifications.add(0, notification)
            it[notificationList] = Gson().toJson(notifications)
        }
    }

    /**
     * Every entry is rewritten with is_read = true, in the one edit that reads it. An empty list is
     * stored as "[]".
     */
    suspend fun makeAllNotificationRead() {
        context.dataStoreForNotifications.edit {
            // copy changes only is_read; every other field of each entry is kept.
            val updatedNotifications = arrayListOf<SingleNotification>()
            val allNotifications = NotificationListFlow(flowOf(it), this).first().toMutableList()
            allNotifications.forEach {
                updatedNotifications.add(it.copy(is_read = true))
            }
            it[notificationList] = Gson().toJson(updatedNotifications)
        }
    }

    /**
     * Favourite ids live in the notifications store, not in the main one.
     */
    suspend fun getFavouriteServerIdList(): List<Int> {
        return AppDataStoreFavouriteServerIdListFlow(context.dataStoreForNotifications.data, this).first()
    }

    fun getFavouriteServerIdListByFlow(): Flow<List<Int>> {
        return AppDataStoreFavouriteServerIdListFlow(context.dataStoreForNotifications.data, this)
    }

    suspend fun updateFavouriteServerIdList(id: Int) {
        // Read and rewritten in the one edit, so two toggles that run together both count.
        context.dataStoreForNotifications.edit {
            val serverIds = AppDataStoreFavouriteServerIdListFlow(flowOf(it), this).first().toMutableList()

            // Acts as a toggle: with [3, 7] stored, id 7 gives [3] and id 5 gives [3, 7, 5];
            // remove drops only the first equal entry.
            if(serverIds.contains(id)) {
                serverIds.remove(id)
            }else {
                serverIds.add(id)
            }

            it[favouriteServerIdsList] = Gson().toJson(serverIds)
        }
    }

    suspend fun getLastConnectedServerList(): List<LastConnectedServerInfo> {
        return AppDataStoreLastConnectedServerListFlow(context.dataStoreForNotifications.data, this).first()
    }

    suspend fun updateLastConnectedServerList(info: LastConnectedServerInfo, addNew: Boolean = true) {
        // Entries are matched by id alone, and the entry is re-added at the end: with ids [1, 2,
        // 3], info with id 2 gives [1, 3, 2], or [1, 3] when addNew is false.
        val filteredServerList = getLastConnectedServerList().filter { it.id != info.id }.toMutableList()
        if(addNew) {
            filteredServerList.add(info)
        }
        // The list is read by the call above and written here in a separate step, not inside this
        // edit.
        context.dataStoreForNotifications.edit {
            it[lastConnectedServerIdsList] = Gson().toJson(filteredServerList)
        }
    }

    /**
     * Separate file that holds only the login response string.
     */
    private val Context.dataStoreLoginResponse by preferencesDataStore(name = LOGIN_RESPONSE_DATA_STORE_NAME)
    suspend fun updateLoginResponse(encryptedResponse: String) {
        context.dataStoreLoginResponse.edit {
            it[loginResponse] = encryptedResponse
        }
    }
    /**
     * Empty string when no response has been stored.
     */
    suspend fun getLoginResponse() = LoginResponseFlow(context.dataStoreLoginResponse.data, this).first() ?: ""



    /**
     * Both a missing token and an empty one count as logged out.
     */
    suspend fun isLoggedIn(): Boolean {
        return !getAccessToken().isNullOrEmpty()
    }

    /**
     * Removes the key rather than storing "", so getAccessToken returns null afterwards.
     */
    suspend fun clearAccessToken() {
        context.dataStore.edit {
            it.remove(accessTokenKey)
        }
    }

    /**
     * Keys are created from the constants in the companion object; the notification, favourite and
     * last-connected keys are only used with the notifications store, and loginResponse only with
     * the login-response store.
     */
    internal val accessTokenKey = stringPreferencesKey(KEY_ACCESS_TOKEN)
    internal val applicationSettings = stringPreferencesKey(KEY_APPLICATION_SETTINGS)
    internal val baseUrlKey = stringPreferencesKey(BASE_URL)
    internal val tempBaseUrlKey = stringPreferencesKey(TEMP_BASE_URL)
    internal val deviceId = stringPreferencesKey(DEVICE_ID)
    internal val onesignalPushSubscriptionId = stringPreferencesKey(ONE_SIGNAL_PUSH_SUBSCRIPTION_ID)
    internal val onesignalPushSubscriptionIdReported = stringPreferencesKey(ONE_SIGNAL_PUSH_SUBSCRIPTION_ID_REPORTED)
    internal val loggedUserName = stringPreferencesKey(LOGGED_USER_NAME)
    internal val loggedUserPassword = stringPreferencesKey(LOGGED_USER_PASSWORD)
    internal val loginResponse = stringPreferencesKey(LOGIN_RESPONSE)
    internal val notificationList = stringPreferencesKey(KEY_NOTIFICATION_LIST)
    internal val favouriteServerIdsList = stringPreferencesKey(KEY_FAVOURITE_SERVER_ID_LIST)
    internal val lastConnectedServerIdsList = stringPreferencesKey(KEY_LAST_CONNECTED_SERVER_ID_LIST)


    companion object {
        // DataStore file names; changing one starts a new empty file and leaves the old data
        // unread.
        private const val DATA_STORE_NAME = "app-data-store"
        private const val LOGIN_RESPONSE_DATA_STORE_NAME = "login-response-store"
        private const val KEY_USER_LOCALE = "key-user-locale"
        private const val KEY_KLOX_THEME = "klox_theme"
        private const val KEY_KLOX_THEME_USER_SELECTED = "klox_theme_user_selected"
        /**
         * Plain SharedPreferences mirror of the persisted theme, so it can be
         * read synchronously at launch. Written by [setKloxTheme] /
         * [clearKloxTheme].
         */
        private const val LAUNCH_WINDOW_PREFS = "klox-launch-window"
        // Key inside the launch-window prefs file; peekThemeForLaunchWindow reads the same key.
        private const val KEY_LAUNCH_WINDOW_THEME = "resolved_theme_name"

        // Shares the launch-window prefs file with the theme mirror; peekPublishedNightMode reads
        // it back.
        fun rememberPublishedNightMode(context: Context, mode: Int) {
            context.getSharedPreferences(LAUNCH_WINDOW_PREFS, Context.MODE_PRIVATE)
                .edit().putInt(KEY_PUBLISHED_NIGHT_MODE, mode).apply()
        }

        // A null name removes the key, so peekThemeForLaunchWindow then returns null.
        fun mirrorThemeForLaunchWindow(context: Context, themeName: String?) {
            val prefs = context.getSharedPreferences(LAUNCH_WINDOW_PREFS, Context.MODE_PRIVATE)
            // This apply is the Kotlin scope function returning the editor; the apply after the
            // block is the editor's own, which updates memory at once and writes the file in the
            // background.
            prefs.edit().apply {
                if (themeName == null) remove(KEY_LAUNCH_WINDOW_THEME)
                else putString(KEY_LAUNCH_WINDOW_THEME, themeName)
            }.apply()
        }

        /**
         * Reads the mirrored theme name synchronously. Returns null when
         * none has been written yet.
         */
        fun peekThemeForLaunchWindow(context: Context): String? {
            // No DataStore involved, so this can run on the main thread before any coroutine is
            // started.
            return context.getSharedPreferences(LAUNCH_WINDOW_PREFS, Context.MODE_PRIVATE)
                .getString(KEY_LAUNCH_WINDOW_THEME, null)
        }

        private const val KEY_PUBLISHED_NIGHT_MODE = "published_night_mode"

        /** Returns `-1` if never persisted. */
        fun peekPublishedNightMode(context: Context): Int {
            // The -1 default marks "never written"; callers must handle it apart from real mode
            // values.
            return context.getSharedPreferences(LAUNCH_WINDOW_PREFS, Context.MODE_PRIVATE)
                .getInt(KEY_PUBLISHED_NIGHT_MODE, -1)
        }
        private const val KEY_FIRST_INSTALL = "key-first-install"
        // These strings are the names stored on disk; renaming one leaves values written under the
        // old name unread.
        private const val KEY_ACCESS_TOKEN = "key-access-token"
        private const val KEY_APPLICATION_SETTINGS = "key-application-settings"
        private const val BASE_URL = "base-url"            //active base url
        private const val TEMP_BASE_URL = "temp-base-url"          //temp base url
        private const val DEVICE_ID = "device_id"
        private const val ONE_SIGNAL_PUSH_SUBSCRIPTION_ID = "one_signal_push_subscription_id"
        private const val ONE_SIGNAL_PUSH_SUBSCRIPTION_ID_REPORTED = "one_signal_push_subscription_id_reported"
        private const val LOGGED_USER_NAME = "logged_user_name"
        private const val LOGGED_USER_PASSWORD = "logged_user_password"
        private const val LOGIN_RESPONSE = "encrypted_login_response"

        private const val KEY_NOTIFICATION_LIST = "notification_list"
        private const val KEY_FAVOURITE_SERVER_ID_LIST = "favourite_server_id_list"
        private const val KEY_LAST_CONNECTED_SERVER_ID_LIST = "last_connected_server_id_list"

        // Declared once in the companion, so every AppDataStore instance reads the same
        // notifications, favourites and last-connected lists.
        private val Context.dataStoreForNotifications by preferencesDataStore(name = "notifications")

        private var instance: AppDataStore? = null

        // Checks again inside the lock so two first callers get the same instance; the context
        // given on any later call is ignored.
        fun getInstance(context: Context) = instance ?: synchronized(this) {
            instance ?: AppDataStore(context).also { instance = it }
        }
    }


}
