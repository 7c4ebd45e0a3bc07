package com.example.pokemongotracker.data

import kotlinx.coroutines.flow.Flow

/**
 * Source of the Pokédex list shared by every screen.
 */
interface DataRepository {
    val pokemonList: Flow<List<PokemonEntry>>

    fun reload()

    suspend fun downloadPokedexUpdate(): Boolean
}
