/*
 * Serializable evolution entry keyed by id and formId; candies defaults to zero when omitted.
 */
package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable

@Serializable
data class PokemonEvolution(
    val id: String,
    val formId: String,
    val candies: Int = 0
)
