/*
 * Models the PvP screen as loading, an error message, or loaded rankings for one league, holding
 * both the full and the search-filtered lists plus a refresh flag.
 */
package com.example.pokemongotracker.ui.pvp

import com.example.pokemongotracker.data.PokemonEntry
import com.example.pokemongotracker.data.PvpLeague
import com.example.pokemongotracker.data.PvpRankingItem

sealed interface PvpUiState {
    data object Loading : PvpUiState
    data class Error(val message: String) : PvpUiState
    data class Success(
        val league: PvpLeague,
        val allRankings: List<PvpRankingItem>,
        val filteredRankings: List<PvpRankingItem>,
        val allPokemonList: List<PokemonEntry> = emptyList(),
        val isRefreshing: Boolean = false
    ) : PvpUiState
}
