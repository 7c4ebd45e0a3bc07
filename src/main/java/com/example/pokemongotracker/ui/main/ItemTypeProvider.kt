package com.example.pokemongotracker.ui.main

/** Content type per item; always null. */
internal class ItemTypeProvider(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing still fails fast on an out-of-range index even though the result is ignored.
        items[index]
        return null
    }
}
