/*
 * Draws the Pokédex tab: a progress header, search and filter controls, a three-column grid, and
 * dialogs for details, generation batch marking, settings, reset and the floating scanner. Filter
 * and caught state live in MainScreenViewModel. The screen collects its flows and passes user
 * choices back through its handlers. Which dialog or sheet shows is held in local remember flags.
 * Caught records are reread whenever pokedex_prefs changes, so scanner writes appear live. Backups
 * go through system document pickers, using the view model's text export and import.
 */
package com.example.pokemongotracker.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.example.pokemongotracker.data.DefaultDataRepository
import com.example.pokemongotracker.data.PokedexStorage
import com.example.pokemongotracker.data.PokemonEntry
import com.example.pokemongotracker.scanner.FloatingScannerService
import kotlinx.coroutines.launch

@Composable
fun MainScreen(onNavigateToLab: () -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val storage = remember(context) { PokedexStorage(context) }
    // The factory runs only when no MainScreenViewModel exists yet for this owner, so
    // recompositions reuse the first instance and the storage it was given.
    val viewModel: MainScreenViewModel = viewModel(factory = viewModelFactory {
        initializer { MainScreenViewModel(DefaultDataRepository.getInstance(context), storage) }
    })
    val uiState by viewModel.uiState.collectAsState()
    val query by viewModel.searchQuery.collectAsState()
    val status by viewModel.statusFilter.collectAsState()
    val generation by viewModel.generationFilter.collectAsState()
    val type by viewModel.typeFilter.collectAsState()
    val megaOnly by viewModel.megaFilter.collectAsState()
    val isSyncing by viewModel.isSyncing.collectAsState()
    // Index into allPokemonList of the Pokémon whose detail sheet is open; null keeps the sheet
    // closed. It is a MutableState so PokedexGrid can set it.
    val selectedPokemonIndex = remember { mutableStateOf<Int?>(null) }
    var showSettings by remember { mutableStateOf(false) }
    var showReset by remember { mutableStateOf(false) }
    var showScanner by remember { mutableStateOf(false) }
    // The batch action awaiting confirmation. It is acted on only while a generation filter is
    // set.
    var batchConfirmation by remember { mutableStateOf<BatchConfirmationType?>(null) }
    var syncMessage by remember { mutableStateOf<String?>(null) }
    val chipColors = FilterChipDefaults.filterChipColors(labelColor = Color.LightGray)

    // Another part of the app (the scanner) may write caught records; reload them when it does.
    DisposableEffect(context) {
        // Any key change in this file, from any writer, triggers refreshCaught.
        val prefs = context.getSharedPreferences("pokedex_prefs", Context.MODE_PRIVATE)
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> viewModel.refreshCaught() }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        // Returned as the effect's result, so its dispose runs when context changes or the screen
        // leaves composition.
        PreferenceListenerDisposable(prefs, listener)
    }

    // A null uri means the user backed out of the picker, and nothing is written.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/plain")) { uri ->
        uri ?: return@rememberLauncherForActivityResult
        // Kotlin's toByteArray encodes the export text as UTF-8.
        context.contentResolver.openOutputStream(uri)?.use { it.write(viewModel.exportData().toByteArray()) }
        Toast.makeText(context, "Backup exportado!", Toast.LENGTH_SHORT).show()
    }
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri ?: return@rememberLauncherForActivityResult
        // The whole file is read into memory. If the stream cannot be opened the text is null and
        // the import is skipped.
        val text = context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
        if (text != null) viewModel.importData(text)
    }
    // Only a suggested name; the user can change it in the picker.
    val exportBackup = { exportLauncher.launch("pokedex_backup.txt") }
    val importBackup = { importLauncher.launch(arrayOf("text/plain")) }

    // Floating scanner: overlay permission first, then the screen-capture consent, then the service.
    val captureLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        // The service starts only with a granted consent and its data. The app then goes to the
        // background so the screen to be scanned is in front.
        if (result.resultCode == Activity.RESULT_OK && data != null) {
            FloatingScannerService.start(context, result.resultCode, data)
            (context as? Activity)?.moveTaskToBack(true)
        }
    }
    // Opens the system screen-capture consent dialog; its result arrives in captureLauncher.
    val askCapture = {
        captureLauncher.launch((context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager).createScreenCaptureIntent())
    }
    // The overlay settings screen gives no useful result code, so the permission is checked again
    // directly. If it is still denied, nothing more happens.
    val overlayLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (Settings.canDrawOverlays(context)) askCapture()
    }

    Column(modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Pokédex", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            TextButton(onClick = exportBackup, content = exportButtonLabel)
            TextButton(onClick = importBackup, content = importButtonLabel)
            IconButton(onClick = { showSettings = true }, content = gearIcon)
        }
        // Shows a spinner while loading, the exception message on error, or the full tracker on
        // success.
        when (val state = uiState) {
            MainScreenUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Color(0xFFE53935))
            }
            is MainScreenUiState.Error -> Text("Erro ao carregar a Pokédex: ${state.exception.message}", color = Color(0xFFEF9A9A))
            is MainScreenUiState.Success -> {
                // progress is a fraction, as the ×100 shows, e.g. 0.25 is displayed as 25.0%.
                Text(
                    "Capturados: ${state.caughtCount} / ${state.totalCount} (${"%.1f".format(state.progress * 100)}%)",
                    color = Color.White, fontSize = 13.sp
                )
                LinearProgressIndicator(
                    progress = { state.progress },
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    color = Color(0xFF43A047)
                )
                // The mega line shows only when the list contains mega entries.
                if (state.totalMegaCount > 0) {
                    Text("Megas: ${state.megaCaughtCount} / ${state.totalMegaCount}", color = Color(0xFFCE93D8), fontSize = 12.sp)
                }
                // The clear icon appears only while there is text. Clearing goes through the same
                // handler as typing.
                OutlinedTextField(
                    value = query,
                    onValueChange = viewModel::onSearchQueryChanged,
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    placeholder = searchPlaceholder,
                    colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White),
                    leadingIcon = searchIcon,
                    trailingIcon = if (query.isNotEmpty()) {
                        { IconButton(onClick = { viewModel.onSearchQueryChanged("") }, content = clearIcon) }
                    } else null
                )
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // One chip per StatusFilter value, so exactly one is selected. The Megas chip
                    // next to them toggles on its own.
                    StatusFilter.entries.forEach { option ->
                        FilterChip(
                            selected = status == option,
                            onClick = { viewModel.onStatusFilterChanged(option) },
                            label = { Text(statusLabel(option), fontSize = 11.sp) },
                            colors = chipColors
                        )
                    }
                    FilterChip(selected = megaOnly, onClick = { viewModel.onMegaFilterChanged(!megaOnly) }, label = { Text("Megas", fontSize = 11.sp) }, colors = chipColors)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Generations are taken from the full list, not the filtered one, and
                    // recomputed only when that list changes.
                    val generations = remember(state.allPokemonList) { state.allPokemonList.map { it.generation }.distinct().sorted() }
                    FilterMenu(
                        label = { if (generation == null) allGensLabel() else Text("Geração $generation", fontSize = 12.sp) },
                        options = listOf(null) + generations,
                        optionText = { if (it == null) allGensLabel() else Text("Geração $it") },
                        onSelect = viewModel::onGenerationFilterChanged
                    )
                    // Maps each type's cleanName to its English name. associate keeps one entry
                    // per key, so a type shared by many Pokémon appears once.
                    val typeNames = remember(state.allPokemonList) {
                        state.allPokemonList.flatMap { listOfNotNull(it.primaryType, it.secondaryType) }
                            .associate { it.cleanName to it.names.english }
                    }
                    // null (all types) comes first, then types sorted by display name. The label
                    // falls back to all types when the filter is null or has no name in the map.
                    FilterMenu(
                        label = { Text(typeNames[type] ?: "Todos os Tipos", fontSize = 12.sp) },
                        options = listOf(null) + typeNames.keys.sortedBy { typeNames[it] },
                        optionText = { Text(typeNames[it] ?: "Todos os Tipos") },
                        onSelect = viewModel::onTypeFilterChanged
                    )
                }
                // The batch buttons appear only when a generation is chosen, because the action
                // applies to that one generation.
                generation?.let { gen ->
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        OutlinedButton(colors = lightOutline, onClick = { batchConfirmation = BatchConfirmationType.MARK_ALL }) {
                            Text("✅ Marcar Geração $gen", fontSize = 11.sp)
                        }
                        OutlinedButton(colors = lightOutline, onClick = { batchConfirmation = BatchConfirmationType.UNMARK_ALL }) {
                            Text("Desmarcar Geração $gen", fontSize = 11.sp)
                        }
                    }
                }
                PokedexGrid(state, viewModel, selectedPokemonIndex)
            }
        }
    }

    // The sheet needs Success to page over allPokemonList. In other states an index that is still
    // set shows nothing.
    val success = uiState as? MainScreenUiState.Success
    val startIndex = selectedPokemonIndex.value
    if (success != null && startIndex != null) {
        ModalBottomSheet(
            onDismissRequest = { selectedPokemonIndex.value = null },
            containerColor = Color(0xFF1E1E1E),
            dragHandle = dragHandle
        ) { PokemonDetailPager(success.allPokemonList, startIndex, storage) }
    }

    // Local copies give smart-castable values from the delegated states.
    val gen = generation
    val batch = batchConfirmation
    // Both a pending action and a generation are required; clearing the generation hides the
    // dialog.
    if (batch != null && gen != null) {
        // One dialog serves both actions. mark chooses the wording and the flag passed to
        // markGenerationAsCaught.
        val mark = batch == BatchConfirmationType.MARK_ALL
        AlertDialog(
            onDismissRequest = { batchConfirmation = null },
            title = { Text(if (mark) "Marcar toda a Geração $gen?" else "Desmarcar toda a Geração $gen?") },
            text = {
                Text("Todos os Pokémon lançados da Geração $gen serão ${if (mark) "marcados como capturados" else "desmarcados"}.")
            },
            confirmButton = {
                Button(onClick = {
                    viewModel.markGenerationAsCaught(gen, mark)
                    batchConfirmation = null
                }, content = confirmLabel)
            },
            dismissButton = { TextButton(onClick = { batchConfirmation = null }, content = cancelLabel) }
        )
    }

    if (showSettings) {
        AlertDialog(
            onDismissRequest = { showSettings = false },
            containerColor = Color(0xFF1E1E1E),
            title = settingsTitle,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Settings closes before the scanner dialog opens, so only one dialog shows.
                    Button(
                        onClick = { showSettings = false; showScanner = true },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1E88E5)),
                        content = floatingScannerButtonLabel
                    )
                    OutlinedButton(colors = lightOutline, onClick = exportBackup, modifier = Modifier.fillMaxWidth(), content = exportBackupLabel)
                    OutlinedButton(colors = lightOutline, onClick = importBackup, modifier = Modifier.fillMaxWidth(), content = importBackupLabel)
                    // The old message is cleared first, then the callback sets the outcome text.
                    // The button stays disabled while isSyncing is true, so syncs do not overlap.
                    OutlinedButton(
                        colors = lightOutline,
                        onClick = {
                            syncMessage = null
                            viewModel.syncPokedex { ok ->
                                syncMessage = if (ok) "✅ Pokédex atualizada com sucesso!" else "❌ Falha ao sincronizar a Pokédex."
                            }
                        },
                        enabled = !isSyncing,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        if (isSyncing) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                        Text(if (isSyncing) " Sincronizando..." else "🔄 Sincronizar Pokédex", fontSize = 13.sp)
                    }
                    syncMessage?.let { Text(it, color = Color.LightGray, fontSize = 12.sp) }
                    Button(
                        onClick = { showReset = true },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFC62828)),
                        content = clearAllLabel
                    )
                }
            },
            confirmButton = { TextButton(onClick = { showSettings = false }, content = closeLabel) }
        )
    }

    // Confirming calls clearAllCaught and closes this dialog in the same click.
    if (showReset) {
        AlertDialog(
            onDismissRequest = { showReset = false },
            containerColor = Color(0xFF1E1E1E),
            title = resetTitle,
            text = resetMessage,
            confirmButton = {
                Button(
                    onClick = { viewModel.clearAllCaught(); showReset = false },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFC62828)),
                    content = confirmResetLabel
                )
            },
            dismissButton = { TextButton(onClick = { showReset = false }, content = cancelResetLabel) }
        )
    }

    // Start of the scanner chain. If the overlay permission is already granted it goes straight to
    // capture consent. Otherwise this package's overlay settings page opens first, and
    // overlayLauncher continues from there.
    if (showScanner) {
        AlertDialog(
            onDismissRequest = { showScanner = false },
            containerColor = Color(0xFF1E1E1E),
            title = scannerTitle,
            text = scannerInstructions,
            confirmButton = {
                Button(
                    onClick = {
                        showScanner = false
                        if (Settings.canDrawOverlays(context)) {
                            askCapture()
                        } else {
                            overlayLauncher.launch(
                                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}"))
                            )
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF43A047)),
                    content = startBubbleLabel
                )
            },
            dismissButton = { TextButton(onClick = { showScanner = false }, content = cancelBubbleLabel) }
        )
    }
}

/**
 * A getter, not a stored value, because the colours come from a composable call and must be read
 * inside composition.
 */
private val lightOutline @Composable get() = ButtonDefaults.outlinedButtonColors(contentColor = Color.LightGray)

/**
 * The when covers every StatusFilter value, so adding a value requires a label here.
 */
private fun statusLabel(status: StatusFilter): String = when (status) {
    StatusFilter.ALL -> "Todos"
    StatusFilter.CAUGHT -> "Capturados"
    StatusFilter.MISSING -> "Faltando"
}

/**
 * A generic dropdown: the button shows the label and the menu lists one item per option. Choosing
 * an option reports it and closes the menu. Callers pass null as the option meaning no filter.
 */
@Composable
private fun <T> FilterMenu(
    label: @Composable () -> Unit,
    options: List<T>,
    optionText: @Composable (T) -> Unit,
    onSelect: (T) -> Unit,
) {
    // Each menu instance keeps its own expanded state.
    var expanded by remember { mutableStateOf(false) }
    Box {
        OutlinedButton(colors = lightOutline, onClick = { expanded = true }) { label() }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            options.forEach { value ->
                DropdownMenuItem(text = { optionText(value) }, onClick = { onSelect(value); expanded = false })
            }
        }
    }
}

@Composable
private fun PokedexGrid(
    state: MainScreenUiState.Success,
    viewModel: MainScreenViewModel,
    selectedPokemonIndex: MutableState<Int?>,
) {
    // The key lambda casts each item back to PokemonEntry and uses formId. Lazy grid keys must be
    // unique, so no formId may repeat in the list.
    val items: List<Any> = state.pokemonList
    val itemContent = MainScreenItemContent(items, state.isMegaFilterActive, state, viewModel, selectedPokemonIndex)
    // The empty message is drawn above an empty grid; it does not replace the grid.
    if (items.isEmpty()) Text("Nenhum Pokémon encontrado.", color = Color.Gray, modifier = Modifier.padding(16.dp))
    // Three fixed columns, and each item spans one cell.
    LazyVerticalGrid(columns = GridCells.Fixed(3), modifier = Modifier.fillMaxSize()) {
        items(
            count = items.size,
            key = ItemKeyProvider({ _, item -> (item as PokemonEntry).formId }, items),
            span = ItemSpanProvider({ _, _, _ -> GridItemSpan(1) }, items),
            contentType = ItemTypeProvider(items)
        ) { index -> itemContent(this, index) }
    }
}

/** The detail sheet's pager over the whole list, opened on the long-pressed Pokémon. */
@Composable
private fun PokemonDetailPager(all: List<PokemonEntry>, startIndex: Int, storage: PokedexStorage) {
    // Starts on the long-pressed index. The page count comes from all.size.
    val pagerState = rememberPagerState(initialPage = startIndex) { all.size }
    // The header counter and arrows read this index, not pagerState. The effect below refreshes it
    // whenever the current page changes.
    val selectedPageIndex = remember { mutableIntStateOf(startIndex) }
    val scope = rememberCoroutineScope()
    // Keyed on currentPage, so the effect reruns after every page change.
    LaunchedEffect(pagerState.currentPage) { syncSelectedPageIndex(pagerState, selectedPageIndex) }
    val current = selectedPageIndex.intValue
    Column {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The arrows are disabled at the ends, e.g. ◀ is off on index 0. Scrolling suspends,
            // so it runs in the remembered scope.
            TextButton(enabled = current > 0, onClick = { scope.launch { scrollToPage(pagerState, current - 1) } }) { Text("◀") }
            // Shown 1-based: index 0 of 900 reads as 1 / 900.
            Text("${current + 1} / ${all.size}", color = Color.Gray, fontSize = 12.sp, modifier = Modifier.weight(1f))
            TextButton(enabled = current < all.size - 1, onClick = { scope.launch { scrollToPage(pagerState, current + 1) } }) { Text("▶") }
        }
        // A page's evolution links scroll this same pager to the target's index.
        HorizontalPager(state = pagerState) { page ->
            PokemonDetails(all[page], all, storage) { target -> scope.launch { scrollToTargetPage(pagerState, target) } }
        }
    }
}

@Composable
private fun PokemonDetails(entry: PokemonEntry, all: List<PokemonEntry>, storage: PokedexStorage, onOpenPage: (Int) -> Unit) {
    // Recomputed only when the entry changes; the secondary type may be null.
    val matchups = remember(entry) { PokemonTypeEffectiveness.calculateMatchups(entry.primaryType.type, entry.secondaryType?.type) }
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp)) {
        // The dex number is padded to four digits, e.g. 25 shows as #0025.
        Text("#%04d  %s".format(entry.dexNr, entry.names.english), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(
            listOfNotNull(entry.primaryType, entry.secondaryType).joinToString(" / ") { it.names.english } +
                " • Geração ${entry.generation}",
            color = Color.LightGray, fontSize = 13.sp
        )
        DetailTitle("Efetividade de Tipos")
        DetailLine("Fraco contra", matchups.weaknesses)
        DetailLine("Resistente a", matchups.resistances)
        DetailLine("Dupla resistência", matchups.superResistances)
        entry.stats?.let {
            DetailTitle("Status Base")
            Text("Ataque ${it.attack} • Defesa ${it.defense} • Stamina ${it.stamina}", color = Color.LightGray, fontSize = 13.sp)
        }
        if (entry.evolutions.isNotEmpty()) {
            DetailTitle("Evoluções")
            entry.evolutions.forEach { evo ->
                val target = all.indexOfFirst { it.formId == evo.formId }
                val name = all.getOrNull(target)?.names?.english ?: evo.id.lowercase().replaceFirstChar { it.uppercase() }
                TextButton(onClick = { onOpenPage(target) }, enabled = target >= 0) { Text("➜ $name (${evo.candies} 🍬)") }
            }
        }
        if (entry.regionForms.isNotEmpty()) {
            DetailTitle("Formas Regionais")
            entry.regionForms.forEach { form ->
                Text(
                    "${form.regionLabel}: ${form.names.english} (" +
                        listOfNotNull(form.primaryType, form.secondaryType).joinToString(" / ") { it.names.english } + ")",
                    color = Color.LightGray, fontSize = 13.sp
                )
            }
        }
        if (entry.hasMega) {
            DetailTitle(if (entry.isPrimal) "Reversão Primal" else "Mega Evolução")
            // The distinct form names of the mega forms, skipping null ones.
            Text(entry.megaForms.mapNotNull { it.form }.distinct().joinToString(", "), color = Color.LightGray, fontSize = 13.sp)
            Text(
                "Mega Energia: ${entry.megaEnergyInitial} na primeira vez, ${entry.megaEnergySubsequent} nas seguintes",
                color = Color.LightGray, fontSize = 13.sp
            )
        }
        // Only unreleased entries get this extra card.
        if (!entry.isReleased) {
            Card(
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF2A2A2A)),
                content = cardContent
            )
        }
        // Read from storage per formId. Keying on formId makes a page showing another Pokémon load
        // that Pokémon's own note.
        var coordinates by remember(entry.formId) { mutableStateOf(storage.getCoordinates(entry.formId)) }
        // Every keystroke is saved to storage as well as to the local state.
        OutlinedTextField(
            value = coordinates,
            onValueChange = { coordinates = it; storage.setCoordinates(entry.formId, it) },
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            label = { Text("📍 Coordenadas / Notas") },
            colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White)
        )
    }
}

@Composable
private fun DetailTitle(text: String) {
    Text(text, color = Color(0xFFFFB300), fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 12.dp, bottom = 4.dp))
}

@Composable
private fun DetailLine(label: String, types: List<String>) {
    // Each type is shown with only its first letter capitalised, e.g. "FIRE" becomes "Fire". An
    // empty list joins to an empty string, which shows as a dash.
    Text(
        "$label: " + types.joinToString(", ") { it.lowercase().replaceFirstChar { c -> c.uppercase() } }.ifEmpty { "—" },
        color = Color.LightGray, fontSize = 13.sp
    )
}
