package com.example.pokemongotracker.ui.raids

// Default content type for the active events list: always null.
internal object EventsTabActiveDefaultValue : (Any?) -> Nothing? {
    /**
     * Every item gets the same null type, so all share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
