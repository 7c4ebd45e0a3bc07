/*
 * Loads raids and events from a repository, orders raids by tier, splits events into current and
 * upcoming by comparing parsed dates with the clock, then publishes the result through a StateFlow
 * of UI states. loadData runs once from init and can be called again, each call launching its own
 * coroutine in viewModelScope. A forced refresh keeps an existing Success on screen with
 * isRefreshing set instead of going back to Loading. fetchEventDetails is a separate suspend
 * pass-through that never touches the UI state.
 */
package com.example.pokemongotracker.ui.raids

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.pokemongotracker.data.DataRepository
import com.example.pokemongotracker.data.DefaultDataRepository
import com.example.pokemongotracker.data.EventSection
import com.example.pokemongotracker.data.GameEvent
import com.example.pokemongotracker.data.RaidsAndEventsRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

class RaidsAndEventsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: RaidsAndEventsRepository = RaidsAndEventsRepository(application.applicationContext)
    private val dataRepository: DataRepository = DefaultDataRepository.getInstance(application.applicationContext)

    private val _uiState = MutableStateFlow<RaidsAndEventsUiState>(RaidsAndEventsUiState.Loading)
    val uiState: StateFlow<RaidsAndEventsUiState> = _uiState.asStateFlow()

    init {
        loadData()
    }

    fun loadData(forceRefresh: Boolean = false) {
        viewModelScope.launch {
            // Manter o estado atual durante o carregamento se houver sucesso anterior
            if (_uiState.value is RaidsAndEventsUiState.Success && forceRefresh) {
                val currentState = _uiState.value as RaidsAndEventsUiState.Success
                _uiState.value = currentState.copy(isRefreshing = true)
            } else if (!forceRefresh) {
                _uiState.value = RaidsAndEventsUiState.Loading
            }
            
            try {
                // Raids and events are fetched one after the other, and a failure in either drops
                // any previous Success in favour of Error, even during a refresh.
                val rawRaids = repository.getRaids(forceRefresh)
                val rawEvents = repository.getEvents(forceRefresh)
                
                // Agrupar raids por nível em ordem específica: Mega, 5, Shadow, 3, 1
                val tierOrder = listOf("Mega Raids", "5-Star Raids", "Shadow Raids", "3-Star Raids", "1-Star Raids")
                // A tier matches the first tierOrder entry it contains, ignoring case, so "Mega
                // Raids Legendary" sorts at 0. Unmatched tiers get 99 and go last, keeping
                // groupBy's first-seen order because sortedBy is stable, and toMap keeps this
                // order.
                val groupedRaids = rawRaids.groupBy { it.tier }.toList().sortedBy { (tier, _) ->
                    val index = tierOrder.indexOfFirst { tier.contains(it, ignoreCase = true) }
                    if (index == -1) 99 else index
                }.toMap()

                // Categorizar e Ordenar eventos (Atual: fim mais próximo. Próximo: início mais próximo)
                val now = System.currentTimeMillis()
                


                // The pattern has no zone, so times are read in the device's default time zone.
                val format = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
                
                fun parse(dateStr: String?): Long? {
                    return try {
                        // Fractional seconds after the first '.' are cut off. Null or unparsable
                        // text ends up as null, either through the catch or through the safe call.
                        val clean = dateStr?.substringBefore('.')
                        format.parse(clean)?.time
                    } catch (e: Exception) { null }
                }
                
                val current = mutableListOf<GameEvent>()
                val upcoming = mutableListOf<GameEvent>()
                
                rawEvents.forEach { event ->
                    val start = parse(event.start)
                    val end = parse(event.end)
                    
                    // Events whose end has passed are dropped, and events starting later are
                    // upcoming. Everything else counts as current, including events whose dates
                    // are missing or unparsable.
                    if (end != null && now > end) {
                        // Ignorar eventos passados
                    } else if (start != null && now < start) {
                        upcoming.add(event)
                    } else {
                        // Evento em andamento ou sem data clara
                        current.add(event)
                    }
                }
                
                // Sorts:
                // 1. Atuais: Quanto mais próximo do seu fim, mais acima (ascending end date)
                val sortedCurrent = current.sortedBy { parse(it.end) ?: Long.MAX_VALUE }
                
                // 2. Próximos: Quanto mais próximo do seu início, mais acima (ascending start date)
                val sortedUpcoming = upcoming.sortedBy { parse(it.start) ?: Long.MAX_VALUE }
                
                // Aguardar Pokémon com timeout de 3s para não bloquear indefinidamente
                val pokemonList = try {
                    // Waits for the first non-empty emission for at most 3000 ms. A timeout
                    // returns null, which becomes an empty list when the state is built.
                    withTimeoutOrNull(3000) {
                        dataRepository.pokemonList.first { it.isNotEmpty() }
                    }
                } catch (e: Exception) {
                    emptyList()
                }

                _uiState.value = RaidsAndEventsUiState.Success(
                    raidsByTier = groupedRaids,
                    activeEvents = sortedCurrent,
                    upcomingEvents = sortedUpcoming,
                    allPokemonList = pokemonList ?: emptyList(),
                    isRefreshing = false
                )
            } catch (e: Exception) {
                // A blank message falls back to a fixed Portuguese text.
                _uiState.value = RaidsAndEventsUiState.Error(e.message ?: "Erro ao carregar dados")
            }
        }
    }

    /**
     * The result is returned as-is, including null, and is not stored in uiState.
     */
    suspend fun fetchEventDetails(event: GameEvent, forceRefresh: Boolean = false): List<EventSection>? {
        return repository.getEventDetails(event, forceRefresh)
    }
}
