package com.example.pokemongotracker.scanner

/**
 * What the scanner needs to know of one Pokédex entry.
 */
data class DexPokemonInfo(
    val dexNr: Int,
    val formId: String,
    val name: String,
    val isReleased: Boolean
)
