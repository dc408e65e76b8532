/*
 * Intercepts each incoming OneSignal push before it is shown, stores a record of it in the app's
 * data store, and then decides how it appears. If the payload's additional data has a pageControl
 * key, the default display is cancelled and showNotification posts a custom notification whose tap
 * opens MainActivity with that value as an extra. Otherwise OneSignal's own notification is kept,
 * with the service icon and high priority. The data-store write runs in a coroutine that nothing
 * waits for, so it can finish after the display decision.
 */
package com.braratec.secure.vpn.ui.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.gson.Gson
import com.braratec.secure.vpn.R
import com.braratec.secure.vpn.data.models.SingleNotification
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.util.Log
import com.braratec.secure.vpn.ui.main.MainActivity
import com.onesignal.notifications.INotificationReceivedEvent
import com.onesignal.notifications.INotificationServiceExtension

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class OneSignalNotificationServiceExtension : INotificationServiceExtension {
    /**
     * The channel is created and the builder posts under this one id, so the two must stay the
     * same or the notification has no channel on Android O and later.
     */
    private val CHANNEL_ID = "KloxVpnService"
    val TAG = "OneSignalNotifService"

    private lateinit var dataStore: AppDataStore
    /**
     * One Job for the whole extension instance; coroutines launched here are never cancelled by
     * this class.
     */
    val scope = CoroutineScope(Job() + Dispatchers.Main)

    override fun onNotificationReceived(event: INotificationReceivedEvent) {
        val notification = event.notification
        // Must be assigned before the launch below, because reading the lateinit field first would
        // throw.
        dataStore = AppDataStore.getInstance(event.context)
        // When additional data is null, Gson serializes the empty list, so the log shows []
        // instead of null.
        Log.i(
            TAG,
            "onNotificationReceived: ${
                Gson().toJson(
                    event.notification.additionalData ?: emptyList<Any>()
                )
            }"
        )

        event.apply {
            scope.launch {
                // The image field uses bigPicture and falls back to smallIcon. The additional data
                // is stored as a JSON string, together with false and the current time in
                // milliseconds.
                dataStore.updateNotificationList(
                    SingleNotification(
                        notification.title,
                        notification.body,
                        notification.bigPicture ?: notification.smallIcon,
                        notification.launchURL,
                        Gson().toJson(notification.additionalData),
                        false,
                        System.currentTimeMillis()
                    )
                )
            }


            val additionalData = event.notification.additionalData
            var pageControl: String? = null
            // Check if the notification contains a 'pageControl' JSON parameter
            if (additionalData != null && additionalData.has("pageControl")) {
                Log.i(TAG, "Page Control 3: ${additionalData.getString("pageControl")}")
                pageControl = additionalData.getString("pageControl")

                // Prevent the notification from being shown in Notifications tray
                event.preventDefault()

                // Create and display custom Android Notification object yourself
                val context = event.context.applicationContext
                // A null title or body becomes an empty string, because showNotification only
                // accepts non-null text.
                val title = notification.title ?: ""
                showNotification(context, title, notification.body ?: "", "pageControlData", pageControl)
            } else {
                // Customize Notification when allowed to be shown
                notification.setExtender { builder ->
                    builder.setSmallIcon(R.drawable.ic_service_notification)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                }
            }

        }
    }

    private fun showNotification(
        context: Context,
        title: String,
        message: String,
        extraKey: String?,
        extraValue: String?
    ) {
        // Channels exist only from Android O, so older versions skip this block. cancelAll removes
        // every notification this app has posted before the channel is created. The channel takes
        // the notification title as its user-visible name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, title, importance)
            channel.description = message
            val notificationManager =
                context.getSystemService(NotificationManager::class.java) as NotificationManager
            notificationManager.cancelAll()
            notificationManager.createNotificationChannel(channel)
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an application
        // context rather than an activity.
        val openIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // The extra is added only when both key and value are present. For a null value,
        // extraValue.hashCode() below is 0.
        if (extraKey != null && extraValue != null) {
            openIntent.putExtra(extraKey, extraValue)
        }
        // Intents that differ only in extras match, so the request code, taken from the page
        // control value, keeps one PendingIntent per value; FLAG_UPDATE_CURRENT refreshes it.
        val pendingNotificationIntent = PendingIntent.getActivity(
            context, extraValue.hashCode(), openIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(message)
            .setSmallIcon(R.drawable.ic_service_notification)
            .setAutoCancel(true)
            .setContentIntent(pendingNotificationIntent)
            .build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The id is the current time truncated to Int, which keeps its low 32 bits, so each post
        // normally gets a new id. Two posts in the same millisecond share an id, and the later one
        // replaces the earlier.
        notificationManager.notify(System.currentTimeMillis().toInt(), notification)
    }

}
