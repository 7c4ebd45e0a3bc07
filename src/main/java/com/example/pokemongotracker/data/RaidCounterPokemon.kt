/*
 * Result row: a Pokémon, its chosen counter type, multiplier and ranking score.
 */
package com.example.pokemongotracker.data

data class RaidCounterPokemon(
    val pokemon: PokemonEntry,
    val effectiveType: String,
    val multiplier: Float,
    val score: Float
)
