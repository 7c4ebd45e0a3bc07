package com.example.pokemongotracker.ui.raids

import com.example.pokemongotracker.data.RaidBoss

// Maps a list index to the item content type.
internal class RaidsTabContentType(
    private val contentType: (RaidBoss) -> Any?,
    private val items: List<RaidBoss>,
) : (Int) -> Any? {
    /**
     * Throws on an index outside items; null puts the boss in the default type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
