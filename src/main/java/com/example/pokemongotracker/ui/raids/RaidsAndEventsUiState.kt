/*
 * Represents the raids-and-events screen as loading, an error with a message, or loaded data.
 */
package com.example.pokemongotracker.ui.raids

import com.example.pokemongotracker.data.GameEvent
import com.example.pokemongotracker.data.PokemonEntry
import com.example.pokemongotracker.data.RaidBoss

sealed interface RaidsAndEventsUiState {
    data object Loading : RaidsAndEventsUiState
    data class Error(val message: String) : RaidsAndEventsUiState
    /**
     * Raid bosses arrive grouped under string tier keys; allPokemonList and isRefreshing default
     * to empty and false, so callers may omit them.
     */
    data class Success(
        val raidsByTier: Map<String, List<RaidBoss>>,
        val activeEvents: List<GameEvent>,
        val upcomingEvents: List<GameEvent>,
        val allPokemonList: List<PokemonEntry> = emptyList(),
        val isRefreshing: Boolean = false
    ) : RaidsAndEventsUiState
}
