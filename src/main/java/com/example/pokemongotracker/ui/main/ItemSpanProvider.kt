/*
 * Adapts an item-aware span function to the grid's index-only span callback by looking up each
 * item in the held list.
 */
package com.example.pokemongotracker.ui.main

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Grid span per item, computed from index and item. */
internal class ItemSpanProvider(
    private val span: (LazyGridItemSpanScope, Int, Any) -> GridItemSpan,
    private val items: List<Any>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * An index outside items throws, so items must match the grid's contents.
     */
    override fun invoke(
        gridScope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = span(gridScope, index, items[index])
}
