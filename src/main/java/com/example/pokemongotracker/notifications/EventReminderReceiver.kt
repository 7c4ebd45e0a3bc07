/*
 * Turns a fired reminder alarm into a notification and then forgets the reminder. The broadcast
 * carries the key, title and text extras set by EventReminderManager. The notification is posted
 * under an id taken from the key's hash. The key is then removed from the reminder preferences, so
 * isReminderSet reports false from then on.
 */
package com.example.pokemongotracker.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.example.pokemongotracker.MainActivity
import com.example.pokemongotracker.R

/**
 * Posts the notification of a reminder when its alarm fires, then forgets the reminder.
 */
class EventReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Without a key there is nothing to post or remove, so the broadcast is dropped.
        val key = intent.getStringExtra(EXTRA_KEY) ?: return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel must exist before posting. Creating it again with the same id leaves the
        // existing channel in place, so this can run on every alarm.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Lembretes de eventos", NotificationManager.IMPORTANCE_DEFAULT)
        )
        val openApp = PendingIntent.getActivity(
            context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        val notification = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.app_logo)
            .setContentTitle("🔔 ${intent.getStringExtra(EXTRA_TITLE)}")
            .setContentText(intent.getStringExtra(EXTRA_TEXT).orEmpty().ifBlank { "O evento está chegando!" })
            .setContentIntent(openApp)
            .setAutoCancel(true)
            .build()
        // The same key always gives the same id, so a repeated reminder for one event replaces its
        // earlier notification.
        manager.notify(key.hashCode(), notification)
        // This must be the same preferences file EventReminderManager writes to. Otherwise the
        // event would still read as having a reminder after it fired.
        context.getSharedPreferences(EventReminderManager.PREFS_NAME, Context.MODE_PRIVATE)
            .edit().remove(key).apply()
    }

    companion object {
        const val CHANNEL_ID = "event_reminders"
        const val EXTRA_KEY = "reminder_key"
        const val EXTRA_TITLE = "reminder_title"
        const val EXTRA_TEXT = "reminder_text"
    }
}
