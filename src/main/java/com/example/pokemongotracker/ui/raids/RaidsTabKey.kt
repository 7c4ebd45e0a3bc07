package com.example.pokemongotracker.ui.raids

import com.example.pokemongotracker.data.RaidBoss

// Maps a list index to the item key.
internal class RaidsTabKey(
    private val key: (RaidBoss) -> Any,
    private val items: List<RaidBoss>,
) : (Int) -> Any {
    /**
     * Throws on an index outside items; keys must stay unique among bosses.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
