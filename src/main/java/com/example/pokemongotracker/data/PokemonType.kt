package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable

/**
 * cleanName strips every occurrence of the prefix, so unprefixed types pass unchanged.
 */
@Serializable
data class PokemonType(
    val type: String,
    val names: PokemonNames
) {
    // Remove o prefixo de strings como "POKEMON_TYPE_NORMAL"
    val cleanName: String
        get() = type.replace("POKEMON_TYPE_", "")
}
