package com.example.pokemongotracker.ui.raids

import com.example.pokemongotracker.data.GameEvent

// Maps a list index to the item key.
internal class EventsTabActiveKey(
    private val key: (GameEvent) -> Any,
    private val items: List<GameEvent>,
) : (Int) -> Any {
    /**
     * Throws on an index outside items; keys must stay unique across the list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
