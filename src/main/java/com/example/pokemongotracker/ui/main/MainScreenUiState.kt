/*
 * Represents the main screen as exactly one of three states: loading, failed with its Throwable,
 * or loaded with the shown list, counts, progress and caught ids, where the mega and filter fields
 * default to empty, zero or off.
 */
package com.example.pokemongotracker.ui.main

import com.example.pokemongotracker.data.PokemonEntry

sealed interface MainScreenUiState {
    object Loading : MainScreenUiState
    data class Error(val exception: Throwable) : MainScreenUiState
    data class Success(
        val pokemonList: List<PokemonEntry>,
        val totalCount: Int,
        val caughtCount: Int,
        val progress: Float,
        val caughtIds: Set<String>,
        val allPokemonList: List<PokemonEntry> = emptyList(),
        // MEGA Progress
        val megaCaughtIds: Set<String> = emptySet(),
        val totalMegaCount: Int = 0,
        val megaCaughtCount: Int = 0,
        // Mega Filter
        val isMegaFilterActive: Boolean = false,
    ) : MainScreenUiState
}
