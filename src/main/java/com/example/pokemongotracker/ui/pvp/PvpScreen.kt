/*
 * Shows PvP rankings for the league picked in a row of chips, narrowed by a search field, with a
 * bottom sheet of details for the tapped row. All data comes from PvpViewModel flows, and the
 * screen only sends user actions back to it: league choice, query edits and reloads. The tapped
 * item is held in local remembered state, apart from the view model. The sheet matches that item
 * against the Success state's Pokémon list to show its types. Rank numbers come from each item's
 * place in the unfiltered list, so searching never renumbers rows.
 */
package com.example.pokemongotracker.ui.pvp

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.pokemongotracker.data.PokemonEntry
import com.example.pokemongotracker.data.PvpLeague
import com.example.pokemongotracker.data.PvpMatchup
import com.example.pokemongotracker.data.PvpMoveDetail
import com.example.pokemongotracker.data.PvpRankingItem

@Composable
fun PvpScreen(modifier: Modifier = Modifier) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recomposition
    // reuses the same flows rather than building new ones.
    val viewModel: PvpViewModel = viewModel()
    val uiState by viewModel.uiState.collectAsState()
    val league by viewModel.selectedLeague.collectAsState()
    val query by viewModel.searchQuery.collectAsState()
    // The open sheet is held with remember, not rememberSaveable, so it closes when the activity
    // is recreated.
    var selected by remember { mutableStateOf<PvpRankingItem?>(null) }

    Column(modifier.background(Color(0xFF121212)).padding(horizontal = 16.dp)) {
        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Rankings PvP ⚔️", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // The refresh button passes forceRefresh = true, while the retry button on the error
            // screen uses loadData's default argument.
            IconButton(onClick = { viewModel.loadData(forceRefresh = true) }) { Text("🔄", fontSize = 16.sp) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // There is one chip per PvpLeague constant, in declaration order, and only the one
            // equal to the current league is marked selected.
            PvpLeague.entries.forEach { option ->
                FilterChip(
                    selected = option == league,
                    onClick = { viewModel.selectLeague(option) },
                    label = { Text(option.shortTitle, fontSize = 11.sp) },
                    colors = FilterChipDefaults.filterChipColors(
                        labelColor = Color.Gray,
                        selectedContainerColor = Color(option.colorHex),
                        selectedLabelColor = Color.White
                    )
                )
            }
        }
        // The clear icon appears only while the query is non-empty. It clears through the same
        // onSearchQueryChanged path as typing.
        OutlinedTextField(
            value = query,
            onValueChange = viewModel::onSearchQueryChanged,
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White),
            placeholder = { Text("Buscar Pokémon ou golpe...", color = Color.Gray, fontSize = 12.sp) },
            trailingIcon = if (query.isNotEmpty()) {
                { IconButton(onClick = { viewModel.onSearchQueryChanged("") }) { Text("❌", fontSize = 12.sp) } }
            } else null
        )
        // uiState is a delegated property, so it is bound to a local val here to allow the smart
        // casts in the branches.
        when (val state = uiState) {
            PvpUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // Loading carries no league, so the spinner takes its colour from the separately
                // collected selected league.
                CircularProgressIndicator(color = Color(league.colorHex))
            }
            is PvpUiState.Error -> Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(state.message, color = Color(0xFFEF9A9A))
                Button(onClick = { viewModel.loadData() }) { Text("Tentar Novamente") }
            }
            is PvpUiState.Success -> {
                // While refreshing, the old list stays on screen with a thin bar above it instead
                // of the full-screen spinner.
                if (state.isRefreshing) LinearProgressIndicator(Modifier.fillMaxWidth(), color = Color(state.league.colorHex))
                Text(
                    state.league.title, color = Color(state.league.colorHex), fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(vertical = 6.dp)
                )
                // Ranks are 1-based positions in allRankings and are rebuilt only when that list
                // changes. With allRankings [A, B, C] and a search that leaves only C, the row
                // shows "#3". If two items share a speciesId, the later index wins.
                val ranks = remember(state.allRankings) {
                    state.allRankings.withIndex().associate { it.value.speciesId to it.index + 1 }
                }
                // The empty message sits above a LazyColumn that is empty too, so both are
                // composed.
                if (state.filteredRankings.isEmpty()) Text("Nenhum ranking encontrado.", color = Color.Gray)
                LazyColumn(Modifier.fillMaxSize()) {
                    // speciesId is the lazy key, and LazyColumn requires keys to be unique. An
                    // item missing from ranks shows "#0".
                    items(state.filteredRankings, key = { it.speciesId }) { item ->
                        RankingRow(ranks[item.speciesId] ?: 0, item) { selected = item }
                    }
                }
            }
        }
    }

    // The sheet is composed outside the Column whenever an item is selected. Outside Success the
    // Pokémon list is empty, so the types line is left out. Dismissing the sheet clears the
    // selection.
    selected?.let { item ->
        val pokedex = (uiState as? PvpUiState.Success)?.allPokemonList.orEmpty()
        ModalBottomSheet(onDismissRequest = { selected = null }, containerColor = Color(0xFF1E1E1E)) {
            RankingDetails(item, pokedex)
        }
    }
}

/**
 * One ranking row shows the rank, the name, the non-null moves joined by " • ", and the score.
 * String.format uses the default locale, so the decimal separator can be a comma.
 */
@Composable
private fun RankingRow(rank: Int, item: PvpRankingItem, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1E1E1E))
    ) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("#$rank", color = Color(0xFFFFB300), fontWeight = FontWeight.Bold, modifier = Modifier.padding(end = 10.dp))
            Column(Modifier.weight(1f)) {
                Text(item.speciesName, color = Color.White, fontWeight = FontWeight.Bold)
                Text(
                    listOfNotNull(item.cleanFastMove, item.cleanChargedMove1, item.cleanChargedMove2).joinToString(" • "),
                    color = Color.Gray, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis
                )
            }
            Text("%.1f".format(item.score), color = Color(0xFF81C784), fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Full details for one ranking. Species lookup takes the first Pokémon whose English name equals
 * the base name, ignoring case. When there is no match, only the types line is omitted.
 * substringBefore returns the whole name when there is no " (".
 */
@Composable
private fun RankingDetails(item: PvpRankingItem, pokedex: List<PokemonEntry>) {
    // "Swampert (Shadow)" is looked up as "Swampert".
    val baseName = item.speciesName.substringBefore(" (").trim()
    val entry = pokedex.firstOrNull { it.names.english.equals(baseName, ignoreCase = true) }
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(item.speciesName, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        entry?.let { e ->
            Text(
                "Tipos: " + listOfNotNull(e.primaryType, e.secondaryType).joinToString(" / ") { it.names.english },
                color = Color.LightGray, fontSize = 13.sp
            )
        }
        // The score is rounded to one decimal, and the rating is printed as a whole number.
        Text("Pontuação: %.1f • Nota: %d".format(item.score, item.rating), color = Color(0xFF81C784), fontSize = 13.sp)
        DetailTitle("Golpes Rápidos")
        // Fast and charged lists both pass the recommended moveset, so MoveLine can star its
        // members in either section.
        item.moves.fastMoves.forEach { MoveLine(it, item.moveset) }
        DetailTitle("Golpes Carregados")
        item.moves.chargedMoves.forEach { MoveLine(it, item.moveset) }
        DetailTitle("Melhores Confrontos")
        // Best matchups and main threats use the same line format.
        item.matchups.forEach { MatchupLine(it) }
        DetailTitle("Principais Ameaças")
        item.counters.forEach { MatchupLine(it) }
        DetailTitle("Status")
        // Attack and defence keep one decimal, while HP and the stat product are rounded to whole
        // numbers by %.0f.
        Text(
            "Ataque %.1f • Defesa %.1f • PS %.0f • Produto %.0f".format(item.stats.atk, item.stats.def, item.stats.hp, item.stats.product),
            color = Color.LightGray, fontSize = 13.sp
        )
    }
}

/**
 * Section heading in amber, with extra top padding to separate it from the section above.
 */
@Composable
private fun DetailTitle(text: String) {
    Text(text, color = Color(0xFFFFB300), fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 12.dp, bottom = 4.dp))
}

/**
 * A move is starred only if its moveId exactly matches an entry in moveset. The label shows
 * cleanMoveName of that ID, not the raw ID.
 */
@Composable
private fun MoveLine(move: PvpMoveDetail, moveset: List<String>) {
    // Moves of the recommended moveset are starred.
    val star = if (move.moveId in moveset) "⭐ " else ""
    Text("$star${PvpRankingItem.cleanMoveName(move.moveId)} — usos: ${move.uses}", color = Color.LightGray, fontSize = 13.sp)
}

/**
 * The opponent's cleaned name and the rating, separated by an em dash.
 */
@Composable
private fun MatchupLine(matchup: PvpMatchup) {
    Text("${matchup.cleanOpponentName} — ${matchup.rating}", color = Color.LightGray, fontSize = 13.sp)
}
