/*
 * Serializable holder for two optional image strings, each null when absent from decoded input.
 */
package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable

@Serializable
data class PokemonAssets(
    val image: String? = null,
    val shinyImage: String? = null
)
