package com.example.pokemongotracker.ui.main

/** Item key for the lazy grid, computed from index and item. */
internal class ItemKeyProvider(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException if the grid asks for an index beyond the list, so items
     * must match the grid's count.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
