/*
 * Serializable Pokémon entry for an event; an absent image decodes as null and an absent
 * canBeShiny as false.
 */
package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable

@Serializable
data class EventPokemon(
    val name: String,
    val image: String? = null,
    val canBeShiny: Boolean = false
)
