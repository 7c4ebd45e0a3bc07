package com.example.pokemongotracker.ui.main

import com.example.pokemongotracker.data.PokemonEntry

/** Filter parameters. */
private data class FilterState(
    val pokemonList: List<PokemonEntry>,
    val query: String,
    val status: StatusFilter,
    val gen: Int?,
    val type: String?,
)
