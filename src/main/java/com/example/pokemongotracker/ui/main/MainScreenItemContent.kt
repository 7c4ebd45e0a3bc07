/*
 * Renders one grid cell as a PokemonCard, taking its caught state from either the mega or the
 * regular caught set in the Success state. Taps go to the matching view model toggle. A long press
 * writes the entry's position in the full list into the shared selectedPokemonIndex state.
 */
package com.example.pokemongotracker.ui.main

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.pokemongotracker.data.PokemonEntry

/** Item renderer: one PokemonCard per entry. */
internal class MainScreenItemContent(
    private val items: List<Any>,
    private val isMegaPage: Boolean,
    private val successState: MainScreenUiState.Success,
    private val viewModel: MainScreenViewModel,
    private val selectedPokemonIndex: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(
        gridScope: LazyGridItemScope,
        index: Int,
    ) {
        // The cast throws if items holds anything other than a PokemonEntry.
        val entry = items[index] as PokemonEntry
        // On the mega page, isCaught and isMegaCaught both come from megaCaughtIds.
        val isCaught = if (isMegaPage) successState.megaCaughtIds else successState.caughtIds
        PokemonCard(
            entry = entry,
            isCaught = entry.formId in isCaught,
            isMegaCaught = entry.formId in successState.megaCaughtIds,
            isMegaPage = isMegaPage,
            onToggleCaught = {
                if (isMegaPage) {
                    // The mega page toggles mega caught state, and other pages toggle normal
                    // caught state.
                    viewModel.toggleMegaCaught(entry)
                } else {
                    viewModel.toggleCaught(entry)
                }
            },
            onLongPress = {
                // Position in the full list, falling back to the first entry
                val fullListIndex =
                    successState.allPokemonList
                        .indexOfFirst { it.formId == entry.formId }
                        .takeIf { it >= 0 } ?: 0
                selectedPokemonIndex.value = fullListIndex
            },
        )
    }
}
