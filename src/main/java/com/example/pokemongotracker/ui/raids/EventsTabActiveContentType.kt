package com.example.pokemongotracker.ui.raids

import com.example.pokemongotracker.data.GameEvent

// Maps a list index to the item content type.
internal class EventsTabActiveContentType(
    private val contentType: (GameEvent) -> Any?,
    private val items: List<GameEvent>,
) : (Int) -> Any? {
    /**
     * Throws on an index outside items; null puts the item in the default type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
