package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable

/**
 * Pokémon GO base stats as the Pokédex API gives them.
 */
@Serializable
data class PokemonStats(
    val stamina: Int = 0,
    val attack: Int = 0,
    val defense: Int = 0
)
