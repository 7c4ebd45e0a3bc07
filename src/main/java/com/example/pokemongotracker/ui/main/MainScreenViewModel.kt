/*
 * Keeps the main tracker screen's search text, filters and caught-form sets as separate state
 * flows. It merges them with the repository's Pokémon list into one screen state. Both caught sets
 * are read from storage once, at construction. Each change method writes to storage first, then
 * swaps in a new in-memory set so that the merged state is recomputed. Syncing downloads an update
 * and reloads the repository list, which then reaches the screen state through the same merge.
 */
package com.example.pokemongotracker.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.pokemongotracker.data.DataRepository
import com.example.pokemongotracker.data.PokedexStorage
import com.example.pokemongotracker.data.PokemonEntry
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class MainScreenViewModel(
    private val repository: DataRepository,
    private val storage: PokedexStorage
) : ViewModel() {

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery

    private val _statusFilter = MutableStateFlow(StatusFilter.ALL)
    val statusFilter: StateFlow<StatusFilter> = _statusFilter

    private val _generationFilter = MutableStateFlow<Int?>(null)
    val generationFilter: StateFlow<Int?> = _generationFilter

    private val _typeFilter = MutableStateFlow<String?>(null)
    val typeFilter: StateFlow<String?> = _typeFilter

    private val _megaFilter = MutableStateFlow(false)
    val megaFilter: StateFlow<Boolean> = _megaFilter

    /**
     * Read synchronously when the view model is built. If storage changes elsewhere, refreshCaught
     * must be called to pick the change up.
     */
    private val _caughtIds = MutableStateFlow(storage.getAllCaughtIds())
    val caughtIds: StateFlow<Set<String>> = _caughtIds

    private val _megaCaughtIds = MutableStateFlow(storage.getAllMegaCaughtIds())
    val megaCaughtIds: StateFlow<Set<String>> = _megaCaughtIds

    /**
     * The eight-flow combine hands the values over as an untyped array, so each one is cast by its
     * position. The order of this argument list must match the indices below.
     */
    val uiState: StateFlow<MainScreenUiState> = combine(
        repository.pokemonList,
        _searchQuery,
        _statusFilter,
        _generationFilter,
        _typeFilter,
        _caughtIds,
        _megaCaughtIds,
        _megaFilter
    ) { args ->
        @Suppress("UNCHECKED_CAST")
        val list = args[0] as List<PokemonEntry>
        val query = args[1] as String
        val status = args[2] as StatusFilter
        val gen = args[3] as Int?
        val type = args[4] as String?
        val caught = args[5] as Set<String>
        val megaCaught = args[6] as Set<String>
        val megaOnly = args[7] as Boolean

        // An empty list counts as not loaded yet, so the state stays Loading rather than becoming
        // an empty Success.
        if (list.isEmpty()) return@combine MainScreenUiState.Loading

        val filtered = list.filter { pokemon: PokemonEntry ->
            val searchMatch = pokemon.names.english.contains(query, ignoreCase = true) ||
                    pokemon.dexNr.toString() == query
            // Caught status is keyed by formId, so each form of a species is tracked separately.
            val caughtMatch = when (status) {
                StatusFilter.ALL -> true
                StatusFilter.CAUGHT -> caught.contains(pokemon.formId)
                StatusFilter.MISSING -> !caught.contains(pokemon.formId)
            }
            val genMatch = gen == null || pokemon.generation == gen
            // Either type may match by substring, ignoring case. A missing secondary type gives
            // null, and comparing it with true makes that branch false.
            val typeMatch = type == null ||
                pokemon.primaryType.type.contains(type, ignoreCase = true) ||
                pokemon.secondaryType?.type?.contains(type, ignoreCase = true) == true
            val megaMatch = !megaOnly || pokemon.hasMega
            searchMatch && caughtMatch && genMatch && typeMatch && megaMatch
        }
        
        // Totals come from the full list, not the filtered one, so progress does not change with
        // the filters. For example, 100 caught out of 400 entries gives 0.25.
        val total = list.size
        val caughtCount = list.count { caught.contains(it.formId) }
        val progress = if (total > 0) caughtCount.toFloat() / total else 0f
        val megaTotal = list.count { it.hasMega }
        // Only ids that belong to entries in this list that have a mega are counted. Stored mega
        // ids with no such entry are ignored.
        val megaCaughtCount = list.count { it.hasMega && megaCaught.contains(it.formId) }
        
        // The arguments are positional, so their order must follow the Success constructor.
        MainScreenUiState.Success(
            filtered,
            total,
            caughtCount,
            progress,
            caught,
            list,
            megaCaught,
            megaTotal,
            megaCaughtCount,
            megaOnly
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = MainScreenUiState.Loading
    )

    fun onSearchQueryChanged(query: String) {
        _searchQuery.value = query
    }

    fun onStatusFilterChanged(status: StatusFilter) {
        _statusFilter.value = status
    }

    fun onGenerationFilterChanged(gen: Int?) {
        _generationFilter.value = gen
    }

    fun onTypeFilterChanged(type: String?) {
        _typeFilter.value = type
    }

    fun onMegaFilterChanged(active: Boolean) {
        _megaFilter.value = active
    }

    fun toggleCaught(pokemon: PokemonEntry) {
        // Unreleased entries cannot be toggled. markGenerationAsCaught skips them too.
        if (!pokemon.isReleased) return
        viewModelScope.launch {
            val isCurrentlyCaught = _caughtIds.value.contains(pokemon.formId)
            storage.setCaught(pokemon.formId, !isCurrentlyCaught)
            // Update local state
            val newSet = _caughtIds.value.toMutableSet()
            if (isCurrentlyCaught) {
                newSet.remove(pokemon.formId)
            } else {
                newSet.add(pokemon.formId)
            }
            _caughtIds.value = newSet
        }
    }

    fun toggleMegaCaught(pokemon: PokemonEntry) {
        // Only entries that have a mega form take a mega catch flag.
        if (!pokemon.hasMega) return
        viewModelScope.launch {
            val isCurrentlyCaught = _megaCaughtIds.value.contains(pokemon.formId)
            storage.setMegaCaught(pokemon.formId, !isCurrentlyCaught)
            // Update local state
            val newSet = _megaCaughtIds.value.toMutableSet()
            if (isCurrentlyCaught) {
                newSet.remove(pokemon.formId)
            } else {
                newSet.add(pokemon.formId)
            }
            _megaCaughtIds.value = newSet
        }
    }

    fun refreshCaught() {
        // Overwrites both in-memory sets with what storage holds now.
        _caughtIds.value = storage.getAllCaughtIds()
        _megaCaughtIds.value = storage.getAllMegaCaughtIds()
    }

    /**
     * Markt alle Pokemon einer Generation als gefangen oder ungefangen.
     */
    fun markGenerationAsCaught(gen: Int, caught: Boolean) {
        viewModelScope.launch {
            // Takes one value from the list flow. If that value is an empty list, no ids change.
            val list = repository.pokemonList.first()
            val genPokemon = list.filter { it.generation == gen && it.isReleased }
            
            val newSet = _caughtIds.value.toMutableSet()
            genPokemon.forEach { pokemon: PokemonEntry ->
                storage.setCaught(pokemon.formId, caught)
                if (caught) {
                    newSet.add(pokemon.formId)
                } else {
                    newSet.remove(pokemon.formId)
                }
            }
            _caughtIds.value = newSet
        }
    }

    fun exportData(): String {
        // Exports only the regular caught ids as comma-separated text. The result is an empty
        // string when nothing is caught, and mega catches are not included.
        return _caughtIds.value.joinToString(",")
    }

    fun importData(csvData: String) {
        viewModelScope.launch {
            // Splits on commas, trims each part and drops blanks, so "a, ,b" gives [a, b]. The set
            // then drops duplicates.
            val ids = csvData.split(",")
                .map { it.trim() }
                .filter { it.isNotEmpty() }
            storage.importCaughtIds(ids)
            // Replaces the local caught set instead of merging into it. The mega set is left as it
            // is.
            _caughtIds.value = ids.toSet()
        }
    }

    fun clearAllCaught() {
        viewModelScope.launch {
            // Clears the caught ids and the mega caught ids in storage; coordinates are kept.
            storage.importCaughtIds(emptyList())
            // Each stored mega id is cleared one at a time.
            storage.getAllMegaCaughtIds().forEach { storage.setMegaCaught(it, false) }
            _caughtIds.value = emptySet()
            _megaCaughtIds.value = emptySet()
        }
    }

    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing

    fun syncPokedex(onComplete: (Boolean) -> Unit) {
        viewModelScope.launch {
            _isSyncing.value = true
            val updated = repository.downloadPokedexUpdate()
            // The repository list is reloaded only when the download reports an update.
            if (updated) { repository.reload() }
            _isSyncing.value = false
            // Runs inside viewModelScope after isSyncing has been reset, and receives whether an
            // update was applied.
            onComplete(updated)
        }
    }
}
