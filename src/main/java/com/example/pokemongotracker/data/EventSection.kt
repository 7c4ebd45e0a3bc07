/*
 * Serializable group of event entries with a title and category.
 */
package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable

/**
 * A missing pokemons field decodes as an empty list.
 */
@Serializable
data class EventSection(
    val title: String,
    val category: String,
    val pokemons: List<EventPokemon> = emptyList()
)
