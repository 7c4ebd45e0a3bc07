/*
 * Holds the PvP ranking screen's selected league, search query and UI state as flows. Each load
 * cancels the previous job and fetches the full Pokémon list once, with a two-second limit. It
 * then fetches the league's rankings, filters them by the query and publishes Success or Error. A
 * query change refilters the last Success lists without reloading. A league change reloads only
 * when the league differs.
 */
package com.example.pokemongotracker.ui.pvp

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.pokemongotracker.data.DataRepository
import com.example.pokemongotracker.data.DefaultDataRepository
import com.example.pokemongotracker.data.PokemonEntry
import com.example.pokemongotracker.data.PvpLeague
import com.example.pokemongotracker.data.PvpRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

class PvpViewModel(application: Application) : AndroidViewModel(application) {

    private val pvpRepository = PvpRepository(application.applicationContext)
    // Repositório central de dados (lista completa de Pokémon)
    private val dataRepository: DataRepository =
        DefaultDataRepository.getInstance(application.applicationContext)

    /**
     * Starts on the great league, which the init load uses.
     */
    private val _selectedLeague = MutableStateFlow(PvpLeague.GREAT)
    val selectedLeague: StateFlow<PvpLeague> = _selectedLeague.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _uiState = MutableStateFlow<PvpUiState>(PvpUiState.Loading)
    val uiState: StateFlow<PvpUiState> = _uiState.asStateFlow()

    // Cache da lista completa, carregada só uma vez
    private var cachedAllPokemon: List<PokemonEntry> = emptyList()

    // The running load; a new load cancels it so an older league's result never lands.
    private var loadJob: Job? = null

    /**
     * Starts the first load as soon as the view model is created.
     */
    init {
        loadData()
    }

    fun selectLeague(league: PvpLeague) {
        // Reselecting the current league does nothing, so there is no reload and no Loading flash.
        if (_selectedLeague.value != league) {
            _selectedLeague.value = league
            loadData()
        }
    }

    fun onSearchQueryChanged(query: String) {
        // Only a Success state is refiltered here; during Loading or Error the query is just
        // stored, and the next load applies it.
        _searchQuery.value = query
        filterCurrentList()
    }

    fun loadData(forceRefresh: Boolean = false) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // A forced refresh over a shown list keeps it and sets isRefreshing; a forced refresh
            // from Loading or Error leaves the state as is; a normal load shows Loading.
            if (_uiState.value is PvpUiState.Success && forceRefresh) {
                val current = _uiState.value as PvpUiState.Success
                _uiState.value = current.copy(isRefreshing = true)
            } else if (!forceRefresh) {
                _uiState.value = PvpUiState.Loading
            }

            try {
                // 1. Carrega lista completa do repositório de dados
                //    Timeout curto (2s) para não bloquear a UI se a lista não chegar
                if (cachedAllPokemon.isEmpty()) {
                    // A timeout or failure leaves the cache empty, so every later load tries
                    // again.
                    cachedAllPokemon = try {
                        withTimeoutOrNull(2_000L) {
                            // Skips empty emissions and waits for the first non-empty list.
                            dataRepository.pokemonList.first { it.isNotEmpty() }
                        } ?: emptyList()
                    } catch (_: Exception) { emptyList() }
                }

                // 2. Carrega rankings da liga selecionada
                val league = _selectedLeague.value
                // The league was read once above, so Success always matches the rankings fetched;
                // a league change during the fetch cancels this job.
                val rankings = pvpRepository.getRankings(league, forceRefresh)

                // 3. Aplica o filtro atual de busca
                val query = _searchQuery.value
                // The match is a case-insensitive substring test on species, fast move or either
                // charged move, and a null second charged move never matches, e.g. query "ice"
                // matches a fast move "Ice Shard".
                val filtered = if (query.isNotBlank()) {
                    rankings.filter { ranking ->
                        ranking.speciesName.contains(query, ignoreCase = true) ||
                        ranking.cleanFastMove.contains(query, ignoreCase = true) ||
                        ranking.cleanChargedMove1.contains(query, ignoreCase = true) ||
                        (ranking.cleanChargedMove2?.contains(query, ignoreCase = true) == true)
                    }
                } else {
                    rankings
                }

                _uiState.value = PvpUiState.Success(
                    league = league,
                    allRankings = rankings,
                    filteredRankings = filtered,
                    allPokemonList = cachedAllPokemon,
                    isRefreshing = false
                )

            } catch (e: Exception) {
                // Cancellation from a newer load is rethrown rather than shown as an error.
                if (e is CancellationException) throw e
                // Any other failure replaces the whole state, dropping a list already shown.
                _uiState.value = PvpUiState.Error(e.message ?: "Erro ao carregar rankings de PvP")
            }
        }
    }

    private fun filterCurrentList() {
        val currentState = _uiState.value
        if (currentState is PvpUiState.Success) {
            val query = _searchQuery.value
            
            val filtered = if (query.isNotBlank()) {
                currentState.allRankings.filter { ranking ->
                    ranking.speciesName.contains(query, ignoreCase = true) ||
                    ranking.cleanFastMove.contains(query, ignoreCase = true) ||
                    ranking.cleanChargedMove1.contains(query, ignoreCase = true) ||
                    (ranking.cleanChargedMove2?.contains(query, ignoreCase = true) == true)
                }
            } else {
                currentState.allRankings
            }
            
            // Only filteredRankings changes; allRankings stays the source for later queries.
            _uiState.value = currentState.copy(filteredRankings = filtered)
        }
    }
}
