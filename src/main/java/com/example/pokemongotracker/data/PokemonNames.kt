package com.example.pokemongotracker.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The Pokédex API keys names by language ("English", "German", ...); only the English one is read.
 */
@Serializable
data class PokemonNames(
    @SerialName("English") val english: String = ""
)
