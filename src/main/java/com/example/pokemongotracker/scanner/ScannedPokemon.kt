/*
 * Immutable record for one dex entry recognised in a screen scan.
 */
package com.example.pokemongotracker.scanner

data class ScannedPokemon(
    val dexNr: Int,
    val formId: String,
    val name: String,
    val isCaught: Boolean,
    val isReleased: Boolean
)
