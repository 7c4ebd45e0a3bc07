package com.example.pokemongotracker.ui.main

/** Type of batch confirmation dialog. */
internal enum class BatchConfirmationType {
    /**
     * Each constant selects which bulk action the confirmation dialog applies.
     */
    MARK_ALL,
    UNMARK_ALL,
}
