package com.example.pokemongotracker.ui.raids

// Default content type for the raid boss list: always null.
internal object RaidsTabDefaultValue : (Any?) -> Nothing? {
    /**
     * Every boss gets the same null type, so all share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
