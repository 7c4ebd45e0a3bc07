package com.example.pokemongotracker.ui.raids

import com.example.pokemongotracker.data.GameEvent

// Click handler bound to a single event in the active events list.
internal class EventsTabActiveEventClick(
    private val onEventClick: (GameEvent) -> Unit,
    private val event: GameEvent,
) : () -> Unit {
    /**
     * Passes the event captured at construction, so the card reports the item it was built for.
     */
    override fun invoke() {
        onEventClick(event)
    }
}
