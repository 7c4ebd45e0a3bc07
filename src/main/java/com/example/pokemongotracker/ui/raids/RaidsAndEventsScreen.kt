/*
 * Builds the raids and events screen from the view model's uiState. A title row and a two-tab row
 * sit above a body that shows a spinner, an error with a retry button, or a LazyColumn. That list
 * is filled by raidsTab or eventsTab, depending on the selected tab. Tapping a boss, an event or a
 * reminder bell stores that item in local state. Each non-null selection then opens its own bottom
 * sheet or dialog after the main column, and closing it sets the selection back to null. After a
 * reminder is saved or cancelled, reminderTrigger is bumped so the event cards are rebuilt.
 */
package com.example.pokemongotracker.ui.raids

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.pokemongotracker.data.EventSection
import com.example.pokemongotracker.data.GameEvent
import com.example.pokemongotracker.data.PokemonEntry
import com.example.pokemongotracker.data.RaidBoss
import com.example.pokemongotracker.data.RaidCounterEngine
import com.example.pokemongotracker.notifications.EventReminderManager

@Composable
fun RaidsAndEventsScreen(modifier: Modifier = Modifier) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the same view
    // model and its loaded data outlive recompositions.
    val viewModel: RaidsAndEventsViewModel = viewModel()
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Keyed on the context, so a new manager is created only when the context changes, not on
    // every recomposition.
    val reminderManager = remember(context) { EventReminderManager(context) }
    // Only the tab index uses rememberSaveable, so it survives recreation of the activity. The
    // selections below use plain remember, so an open sheet or dialog is lost when the activity is
    // recreated.
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }
    var selectedBoss by remember { mutableStateOf<RaidBoss?>(null) }
    var selectedEvent by remember { mutableStateOf<GameEvent?>(null) }
    var reminderEvent by remember { mutableStateOf<GameEvent?>(null) }
    // Bumped after each reminder change so the event cards read isReminderSet again.
    var reminderTrigger by remember { mutableIntStateOf(0) }
    // The callback ignores the result. The reminder is scheduled before the request, whether or
    // not the user grants the permission.
    val notificationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}

    Column(modifier.background(Color(0xFF121212)).padding(horizontal = 16.dp)) {
        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) { RaidsAndEventsComposables.screenTitle() }
            // Refresh passes forceRefresh = true, while the retry button below calls loadData with
            // its default argument.
            IconButton(onClick = { viewModel.loadData(forceRefresh = true) }, content = RaidsAndEventsComposables.refreshIcon)
        }
        TabRow(selectedTabIndex = selectedTab, containerColor = Color(0xFF1E1E1E), contentColor = Color.White) {
            Tab(selected = selectedTab == 0, onClick = { selectedTab = 0 }, text = { Text("⚔️ Reides") })
            Tab(selected = selectedTab == 1, onClick = { selectedTab = 1 }, text = { Text("📅 Eventos") })
        }
        // Binding uiState to a local val lets the Error and Success branches smart-cast it and
        // read message and the lists.
        when (val state = uiState) {
            RaidsAndEventsUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Color(0xFFE53935))
            }
            is RaidsAndEventsUiState.Error -> Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(state.message, color = Color(0xFFEF9A9A))
                Button(onClick = { viewModel.loadData() }, content = RaidsAndEventsComposables.retryLabel)
            }
            is RaidsAndEventsUiState.Success -> {
                // During a refresh the bar sits above the list, which keeps showing the data
                // already loaded.
                if (state.isRefreshing) LinearProgressIndicator(Modifier.fillMaxWidth())
                LazyColumn(Modifier.fillMaxSize()) {
                    // Both tabs fill the same LazyColumn, so switching tabs swaps the whole set of
                    // items and their keys.
                    if (selectedTab == 0) {
                        raidsTab(state.raidsByTier) { selectedBoss = it }
                    } else {
                        // The two lambdas only store the tapped event. The sheet or dialog for it
                        // is opened further down, outside the list.
                        eventsTab(state, reminderTrigger, reminderManager, { selectedEvent = it }, { reminderEvent = it })
                    }
                }
            }
        }
    }

    // Outside the Success state the boss sheet gets an empty list, because the orEmpty() fallback
    // supplies it.
    val allPokemon = (uiState as? RaidsAndEventsUiState.Success)?.allPokemonList.orEmpty()
    // The sheet stays composed while selectedBoss is non-null. Dismissing it clears the selection,
    // which removes the sheet.
    selectedBoss?.let { boss ->
        ModalBottomSheet(
            onDismissRequest = { selectedBoss = null },
            containerColor = Color(0xFF1E1E1E),
            dragHandle = RaidsAndEventsComposables.bossSheetDragHandle
        ) { RaidBossDetails(boss, allPokemon) }
    }
    selectedEvent?.let { event ->
        ModalBottomSheet(
            onDismissRequest = { selectedEvent = null },
            containerColor = Color(0xFF1E1E1E),
            dragHandle = RaidsAndEventsComposables.eventSheetDragHandle
        ) {
            // Keyed on the event, so opening a different event starts again from null. The spinner
            // then shows instead of the previous event's sections.
            var sections by remember(event) { mutableStateOf<List<EventSection>?>(null) }
            // The effect restarts when the event changes and cancels any fetch still running for
            // the old one. Its result replaces the null that drives the spinner.
            LaunchedEffect(event) { sections = viewModel.fetchEventDetails(event) }
            EventDetails(event, sections) {
                // The link is used without checking here, because EventDetails offers the button
                // only when event.link is not blank.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(event.link)))
            }
        }
    }
    // isSet is read from the manager each time the dialog composes. The intro line and the disable
    // button both follow its current value.
    reminderEvent?.let { event ->
        val isSet = reminderManager.isReminderSet(EventReminderManager.reminderKey(event))
        AlertDialog(
            onDismissRequest = { reminderEvent = null },
            containerColor = Color(0xFF1E1E1E),
            title = RaidsAndEventsComposables.reminderDialogTitle,
            text = {
                Text(
                    (if (isSet) "Lembrete ativo para \"${event.name}\".\n\n" else "") +
                        "Você receberá uma notificação 1 hora antes do início de \"${event.name}\" " +
                        "(ou 1 hora antes do fim, se o evento já começou).",
                    color = Color.LightGray
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        if (reminderManager.scheduleReminder(event)) {
                            // POST_NOTIFICATIONS is a runtime permission only from API 33. Older
                            // devices skip the request, and it is asked for only after
                            // scheduleReminder returns true.
                            if (Build.VERSION.SDK_INT >= 33 && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                                notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                            }
                        } else {
                            // A false result from scheduleReminder is reported with a toast, and
                            // the dialog still closes. The trigger is still bumped.
                            Toast.makeText(context, "Este evento não tem data futura para lembrar.", Toast.LENGTH_SHORT).show()
                        }
                        reminderTrigger++
                        reminderEvent = null
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1E88E5)),
                    content = RaidsAndEventsComposables.saveReminderLabel
                )
            },
            dismissButton = {
                Row {
                    // The disable button appears only when a reminder already exists, so "Fechar"
                    // is the only dismiss action for a new reminder.
                    if (isSet) {
                        TextButton(onClick = {
                            reminderManager.cancelReminder(event)
                            reminderTrigger++
                            reminderEvent = null
                        }, content = RaidsAndEventsComposables.disableReminderLabel)
                    }
                    TextButton(onClick = { reminderEvent = null }, content = RaidsAndEventsComposables.closeLabel)
                }
            }
        )
    }
}

/**
 * For each tier, adds a header item keyed "tier_" plus the tier, then one item per boss keyed by
 * tier and name. For example, tier "5" and boss "Mewtwo" give "5_Mewtwo". Lazy list keys must be
 * unique, so two bosses sharing a tier and a name in one list would clash. Tiers appear in the
 * map's iteration order.
 */
private fun LazyListScope.raidsTab(raidsByTier: Map<String, List<RaidBoss>>, onBossClick: (RaidBoss) -> Unit) {
    raidsByTier.forEach { (tier, bosses) ->
        item(key = "tier_$tier") { SectionTitle(tier) }
        // One content object is built per tier and shared by all of its items. Each item picks its
        // boss by index.
        val content = RaidsTabItemContent(bosses, onBossClick)
        items(
            count = bosses.size,
            key = RaidsTabKey({ "${it.tier}_${it.name}" }, bosses),
            contentType = RaidsTabContentType(RaidsTabDefaultValue, bosses)
        ) { index -> content(this, index) }
    }
    // A trailing 16 dp spacer keeps the last card clear of the bottom edge.
    item(content = RaidsAndEventsComposables.raidsBottomSpacer)
}

/**
 * Lists active events and then upcoming ones. Each section has a keyed title, a placeholder item
 * when it is empty, and one item per event. The "active_" and "upcoming_" prefixes on each
 * reminder key keep the keys apart if one event appears in both lists. The casts give the
 * item-content objects the composable item lambda type that items() expects.
 */
@Suppress("UNCHECKED_CAST")
private fun LazyListScope.eventsTab(
    state: RaidsAndEventsUiState.Success,
    reminderTrigger: Int,
    reminderManager: EventReminderManager,
    onEventClick: (GameEvent) -> Unit,
    onReminderClick: (GameEvent) -> Unit,
) {
    val active = state.activeEvents
    val upcoming = state.upcomingEvents
    item(key = "active_title") { SectionTitle("🟢 Acontecendo Agora") }
    // The placeholder is added without a key, and the same lambda serves both sections.
    if (active.isEmpty()) item(content = RaidsAndEventsComposables.noEventsMessage)
    items(
        count = active.size,
        key = EventsTabActiveKey({ "active_" + EventReminderManager.reminderKey(it) }, active),
        contentType = EventsTabActiveContentType(EventsTabActiveDefaultValue, active),
        itemContent = EventsTabActiveItemContent(active, reminderTrigger, onEventClick, onReminderClick, reminderManager)
            as @Composable LazyItemScope.(Int) -> Unit
    )
    item(key = "upcoming_title") { SectionTitle("⏳ Próximos Eventos") }
    if (upcoming.isEmpty()) item(content = RaidsAndEventsComposables.noEventsMessage)
    items(
        count = upcoming.size,
        key = EventsTabUpcomingKey({ "upcoming_" + EventReminderManager.reminderKey(it) }, upcoming),
        contentType = EventsTabUpcomingContentType(EventsTabUpcomingDefaultValue, upcoming),
        itemContent = EventsTabUpcomingItemContent(upcoming, reminderTrigger, onEventClick, onReminderClick, reminderManager)
            as @Composable LazyItemScope.(Int) -> Unit
    )
    item(content = RaidsAndEventsComposables.eventsBottomSpacer)
}

/**
 * Shared by both tabs and both detail sheets, so a style change here affects all section headers.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text, color = Color(0xFFFFB300), fontSize = 15.sp, fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(top = 12.dp, bottom = 4.dp)
    )
}

/**
 * Renders "label: value" as a single text. For example, Line("PC", "2000 – 2100") shows "PC: 2000
 * – 2100".
 */
@Composable
private fun Line(label: String, value: String) {
    Text("$label: $value", color = Color.LightGray, fontSize = 13.sp, modifier = Modifier.padding(vertical = 2.dp))
}

/**
 * Shows a boss's tier, types, CP ranges, weather boosts, weaknesses and ranked counters in a
 * scrolling column.
 */
@Composable
private fun RaidBossDetails(boss: RaidBoss, allPokemon: List<PokemonEntry>) {
    val typeNames = boss.types.map { it.name }
    // typeNames is derived from boss, so keying on boss alone is enough. The counters also depend
    // on allPokemon, which changes once the data has loaded.
    val weaknesses = remember(boss) { RaidCounterEngine.calculateWeaknesses(typeNames) }
    val counters = remember(boss, allPokemon) { RaidCounterEngine.findTopCounters(typeNames, allPokemon) }
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(boss.name + if (boss.canBeShiny) " ✨" else "", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(boss.tier, color = Color.Gray, fontSize = 13.sp)
        Line("Tipos", typeNames.joinToString(" / ") { typeLabel(it) })
        // The normal and weather-boosted CP lines each appear only when that range is present.
        boss.combatPower?.normal?.let { Line("PC", "${it.min} – ${it.max}") }
        boss.combatPower?.boosted?.let { Line("PC com clima", "${it.min} – ${it.max}") }
        if (boss.boostedWeather.isNotEmpty()) Line("Clima favorável", boss.boostedWeather.joinToString(", ") { it.name })
        SectionTitle("Fraquezas")
        if (weaknesses.isEmpty()) Text("Nenhuma fraqueza conhecida.", color = Color.Gray)
        // The multiplier is shown to two decimals: 1.6 becomes "×1.60". String.format uses the
        // default locale, so the decimal separator follows the device.
        weaknesses.forEach { Line(typeLabel(it.typeName), "×%.2f".format(it.multiplier)) }
        SectionTitle("Melhores Atacantes")
        if (counters.isEmpty()) Text("Nenhum atacante encontrado na Pokédex.", color = Color.Gray)
        // Numbering starts at 1 from the index, in the order findTopCounters returns.
        counters.forEachIndexed { i, c ->
            Line("${i + 1}. ${c.pokemon.names.english}", "${typeLabel(c.effectiveType)} ×%.2f".format(c.multiplier))
        }
    }
}

/**
 * Shows an event's dates and detail sections. A null sections value means the fetch has not
 * finished, so a spinner shows. An empty list gets a message. Otherwise the sections are grouped
 * by category under titles, in the order each category first appears.
 */
@Composable
private fun EventDetails(event: GameEvent, sections: List<EventSection>?, onOpenLink: () -> Unit) {
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(event.name, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        if (event.heading.isNotBlank()) Text(event.heading, color = Color.Gray, fontSize = 13.sp)
        Line("Início", formatEventDate(event.start))
        Line("Fim", formatEventDate(event.end))
        when {
            sections == null -> CircularProgressIndicator(Modifier.padding(16.dp), color = Color(0xFFE53935))
            sections.isEmpty() -> Text("Nenhum detalhe encontrado para este evento.", color = Color.Gray)
            else -> sections.groupBy { it.category }.forEach { (category, group) ->
                SectionTitle(category)
                group.forEach { section ->
                    Text(section.title, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    Text(
                        section.pokemons.joinToString(" • ") { it.name + if (it.canBeShiny) " ✨" else "" },
                        color = Color.LightGray, fontSize = 13.sp, modifier = Modifier.padding(bottom = 6.dp)
                    )
                }
            }
        }
        // The article button is offered only for a non-blank link, which keeps the Uri.parse in
        // the caller's callback from getting an empty string.
        if (event.link.isNotBlank()) {
            OutlinedButton(onClick = onOpenLink, modifier = Modifier.fillMaxWidth().padding(top = 12.dp), content = RaidsAndEventsComposables.fullArticleLabel)
        }
    }
}
