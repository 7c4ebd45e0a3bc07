package com.example.pokemongotracker.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.example.pokemongotracker.data.GameEvent
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Schedules and cancels event reminders. A reminder is kept in its own preferences under the
 * event's key (eventID, or the name when it has none) until it fires or is cancelled.
 */
class EventReminderManager(private val context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    fun isReminderSet(key: String): Boolean = prefs.contains(key)

    /**
     * Sets the alarm one hour before the event starts or, once it has started, one hour before it
     * ends. Returns false when neither moment is known and still ahead.
     */
    fun scheduleReminder(event: GameEvent): Boolean {
        val now = System.currentTimeMillis()
        val triggerAt = listOf(event.start, event.end)
            .mapNotNull { parseEventDate(it) }
            .map { it - REMINDER_ADVANCE_MS }
            .firstOrNull { it > now } ?: return false
        val key = reminderKey(event)
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent(key, event))
        prefs.edit().putLong(key, triggerAt).apply()
        return true
    }

    fun cancelReminder(event: GameEvent) {
        val key = reminderKey(event)
        alarmManager.cancel(pendingIntent(key, event))
        prefs.edit().remove(key).apply()
    }

    private fun pendingIntent(key: String, event: GameEvent): PendingIntent {
        val intent = Intent(context, EventReminderReceiver::class.java)
            .putExtra(EventReminderReceiver.EXTRA_KEY, key)
            .putExtra(EventReminderReceiver.EXTRA_TITLE, event.name)
            .putExtra(EventReminderReceiver.EXTRA_TEXT, event.heading)
        return PendingIntent.getBroadcast(
            context, key.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    companion object {
        const val PREFS_NAME = "event_reminders"
        private const val REMINDER_ADVANCE_MS = 60 * 60 * 1000L

        fun reminderKey(event: GameEvent): String = event.eventID.ifBlank { event.name }

        /** Reads the feed's local date form, "2025-01-01T10:00:00.000"; null when unreadable. */
        fun parseEventDate(date: String): Long? = runCatching {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(date.substringBefore('.'))?.time
        }.getOrNull()
    }
}
