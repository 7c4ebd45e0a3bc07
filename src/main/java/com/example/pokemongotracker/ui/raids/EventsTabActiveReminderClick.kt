package com.example.pokemongotracker.ui.raids

import com.example.pokemongotracker.data.GameEvent

// Reminder click handler bound to a single event in the active events list.
internal class EventsTabActiveReminderClick(
    private val onReminderClick: (GameEvent) -> Unit,
    private val event: GameEvent,
) : () -> Unit {
    /**
     * Passes the captured event, so the reminder action targets the card's own item.
     */
    override fun invoke() {
        onReminderClick(event)
    }
}
