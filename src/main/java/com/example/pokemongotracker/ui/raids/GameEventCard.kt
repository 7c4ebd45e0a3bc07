/*
 * Draws one clickable card for a game event and gives the events lists a way to call it with their
 * own composer. GameEventCard puts GameEventCardContent inside a composable lambda and runs that
 * lambda with the composer and changed flags it receives. The content shows the name, an optional
 * heading and one date line, plus a bell button for reminders. formatEventDate turns a raw event
 * date into a readable one through EventReminderManager.parseEventDate.
 */
package com.example.pokemongotracker.ui.raids

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.pokemongotracker.data.GameEvent
import com.example.pokemongotracker.notifications.EventReminderManager
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The lowered form the events lists call with their composer: runs the card's composable body
 * through its compiled (Composer, Int) shape.
 */
fun GameEventCard(
    event: GameEvent,
    upcoming: Boolean,
    isInReminder: Boolean,
    onClick: () -> Unit,
    onReminderClick: () -> Unit,
    composer: Composer,
    changed: Int,
) {
    // The lambda captures all five card arguments, so the invocation below passes only the
    // composer and the changed flags.
    val content: @Composable () -> Unit = {
        GameEventCardContent(event, upcoming, isInReminder, onClick, onReminderClick)
    }
    @Suppress("UNCHECKED_CAST")
    (content as (Composer, Int) -> Unit).invoke(composer, changed)
}

/**
 * Takes no state of its own: the reminder icon depends only on isInReminder, so the caller must
 * pass a new value for the bell to change.
 */
@Composable
private fun GameEventCardContent(
    event: GameEvent,
    upcoming: Boolean,
    isInReminder: Boolean,
    onClick: () -> Unit,
    onReminderClick: () -> Unit,
) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1E1E1E))
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(event.name, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                // A blank heading adds no line, so the card shrinks to two text rows.
                if (event.heading.isNotBlank()) Text(event.heading, color = Color.Gray, fontSize = 12.sp)
                // Upcoming events show their start date ("Começa") and the rest show their end
                // date ("Termina"), each in its own colour. Both dates go through formatEventDate,
                // so an unreadable date shows "—".
                Text(
                    if (upcoming) "Começa: ${formatEventDate(event.start)}" else "Termina: ${formatEventDate(event.end)}",
                    color = if (upcoming) Color(0xFF64B5F6) else Color(0xFF81C784),
                    fontSize = 12.sp
                )
            }
            IconButton(
                onClick = onReminderClick,
                modifier = Modifier.semantics {
                    // The bell and muted-bell glyphs carry no words, so the state is also given to
                    // accessibility services as text.
                    contentDescription = if (isInReminder) "Lembrete ativo" else "Criar lembrete"
                }
            ) {
                Text(if (isInReminder) "🔔" else "🔕", fontSize = 18.sp)
            }
        }
    }
}

/** "2025-01-01T10:00:00.000" becomes "01/01/2025 10:00"; an unreadable date shows as "—". */
internal fun formatEventDate(date: String): String =
    EventReminderManager.parseEventDate(date)
        ?.let { SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(it) } ?: "—"
