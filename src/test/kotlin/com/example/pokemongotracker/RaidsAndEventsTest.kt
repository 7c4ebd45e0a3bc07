/*
 * Exercises the Reides & Eventos tab: raid bosses grouped by tier, the boss sheet, the ordered
 * event list, the event sheet with its article link, refresh, the error retry and event reminders.
 * Vertical order is checked by comparing the top edge of each text's node through top(). bell()
 * finds a reminder icon by its content description inside the node that holds an event's name.
 * Robolectric shadows of AlarmManager, NotificationManager and the activity record the scheduled
 * alarms, the posted notifications and the started intents.
 */
package com.example.pokemongotracker

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.example.pokemongotracker.notifications.EventReminderManager
import com.example.pokemongotracker.ui.raids.RaidsAndEventsUiState
import com.example.pokemongotracker.ui.raids.RaidsAndEventsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RaidsAndEventsTest {
    private val rules = appRule()
    @get:Rule val chain: TestRule = rules.first
    private val rule = rules.second

    /**
     * Mega Gyarados ✨ marks the raid list as loaded. The events view is a second tap inside the
     * same tab.
     */
    private fun openTab(events: Boolean = false) {
        rule.waitForText("Bulbasaur")
        rule.click("Reides & Eventos")
        rule.waitForText("Mega Gyarados ✨")
        if (events) rule.click("📅 Eventos")
    }

    /**
     * Top edge in root coordinates, so a smaller value means higher on screen.
     */
    private fun top(text: String) = rule.onNode(shownText(text)).fetchSemanticsNode().boundsInRoot.top
    private fun viewModel() = ViewModelProvider(rule.activity)[RaidsAndEventsViewModel::class.java]
    /**
     * Requiring an ancestor with the event's text ties the match to that event's card, since other
     * cards can carry a bell with the same description.
     */
    private fun bell(event: String, description: String) =
        rule.onNode(hasContentDescription(description) and hasAnyAncestor(hasText(event)))

    @Test
    fun raidsAreGroupedInTierOrder() {
        openTab()
        val state = viewModel().uiState.value as RaidsAndEventsUiState.Success
        // The insertion order of the map keys is the tier order the screen shows: Mega, 5-Star,
        // Shadow, 3-Star, 1-Star.
        assertEquals(listOf("Mega Raids", "5-Star Raids", "Shadow Raids", "3-Star Raids", "1-Star Raids"), state.raidsByTier.keys.toList())
        // Each header must sit above its first boss, and the last Mega boss must sit above the
        // next header.
        assertTrue(top("Mega Raids") < top("Mega Gyarados ✨") && top("Mega Venusaur ✨") < top("5-Star Raids"))
        assertTrue(top("5-Star Raids") < top("Dialga ✨") && rule.isShown("Steel / Dragon") && rule.isShown("Mewtwo"))
    }

    @Test
    fun bossSheetShowsCpWeatherWeaknessesAndCounters() {
        openTab()
        rule.click("Dialga ✨")
        rule.waitForText("PC: 2217 – 2307")
        assertTrue(rule.isShown("PC com clima: 2771 – 2884") && rule.isShown("Clima favorável: snow, windy"))
        // Dialga is Steel / Dragon. Only multipliers above ×1.00 are listed, so Fire, which comes
        // out at ×1.00, must not appear.
        assertTrue(rule.isShown("Fighting: ×1.60") && rule.isShown("Ground: ×1.60") && !rule.isShown("Fire: ×1.00"))
        // Counters are numbered and must be stacked on screen in rank order.
        assertTrue(top("1. Garchomp: Ground ×1.60") < top("2. Blaziken: Fighting ×1.60"))
        assertTrue(top("3. Lucario: Fighting ×1.60") < top("4. Machamp: Fighting ×1.60"))
    }

    @Test
    fun eventsAreListedCurrentByEndAndUpcomingByStart() {
        openTab(events = true)
        rule.waitForText("Bulbasaur Community Day")
        // Current events come first, ordered by end time. The upcoming header follows, then the
        // upcoming events ordered by start time.
        assertTrue(top("Bulbasaur Community Day") < top("Pikachu Spotlight Hour") && top("Pikachu Spotlight Hour") < top("Dialga Raid Day"))
        assertTrue(top("Dialga Raid Day") < top("⏳ Próximos Eventos") && top("Galar Expedition") < top("Hatch Festival"))
        assertTrue(rule.isShown("Termina: 05/01/2095 17:00") && rule.isShown("Começa: 01/03/2090 10:00"))
        // Charmander Community Day must appear in neither list, and the empty-list message must
        // not show while both lists have entries.
        assertFalse(rule.isShown("Charmander Community Day") || rule.isShown("Nenhum evento registrado no momento."))
    }

    @Test
    fun anEmptyListSaysSo() {
        // The only cached event began in the past and ends far ahead. It is therefore current, the
        // upcoming list is empty, and the empty-list message appears.
        filesDirFile("cached_events.json").writeText("""[{"eventID":"x","name":"Só Hoje","start":"2025-01-01T10:00:00.000","end":"2099-01-01T10:00:00.000"}]""")
        openTab(events = true)
        rule.waitForText("Só Hoje")
        assertTrue(rule.isShown("Nenhum evento registrado no momento."))
    }

    @Test
    fun eventSheetShowsSectionsAndOpensTheArticle() {
        openTab(events = true)
        rule.click("Bulbasaur Community Day")
        rule.waitForText("Destaque do Dia Comunitário")
        assertTrue(rule.isShown("🌿 Na Natureza (Wild Spawns)") && rule.isShown("Wild Encounters") && rule.isShown("Bulbasaur ✨"))
        assertTrue(top("Destaque do Dia Comunitário") < top("Wild Encounters") && top("Wild Encounters") < top("🔬 Pesquisas"))
        assertTrue(rule.isShown("Chikorita") && rule.isShown("⚡ Ataques Exclusivos") && rule.isShown("Venusaur ✨"))
        rule.click("🌐 Ver Artigo Completo no LeekDuck ↗")
        // The article button starts a browser intent, which the activity shadow records instead of
        // opening.
        val browser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://leekduck.com/events/bulbasaur-community-day/", browser.dataString)
    }

    @Test
    fun refreshBypassesTheCacheAndErrorsOfferARetry() {
        // The cached raid list holds a single boss, so seeing Cachemon proves the cache was read,
        // and its absence after 🔄 proves the refresh skipped the cache.
        filesDirFile("cached_raids.json").writeText("""[{"name":"Cachemon","tier":"1-Star Raids"}]""")
        rule.waitForText("Bulbasaur")
        rule.click("Reides & Eventos")
        rule.waitForText("Cachemon")
        rule.click("🔄")
        rule.waitForText("Snivy ✨")
        assertFalse(rule.isShown("Cachemon"))
        rule.scrollTo("Mega Gyarados ✨")
        setUiState<RaidsAndEventsUiState>(viewModel(), RaidsAndEventsUiState.Error("Sem conexão"))
        rule.waitForText("Sem conexão")
        rule.click("Tentar Novamente")
        rule.waitForText("Mega Gyarados ✨")
    }

    @Test
    fun remindersAreScheduledFiredAndCancelled() {
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        openTab(events = true)
        rule.waitForText("Galar Expedition")
        bell("Galar Expedition", "Criar lembrete").performClick()
        rule.waitForText("Lembrete de Evento")
        rule.click("Salvar Lembrete")
        bell("Galar Expedition", "Lembrete ativo").assertExists()
        val start = EventReminderManager.parseEventDate("2090-03-01T10:00:00.000")!!
        // The alarm is set 3,600,000 ms, one hour, before the event start, parsed with the
        // manager's own parser. The reminder is then stored under the id galar-expedition.
        assertEquals(start - 3_600_000, alarms.peekNextScheduledAlarm()!!.triggerAtTime)
        assertTrue(EventReminderManager(context).isReminderSet("galar-expedition"))

        // Tapping the active bell offers Desativar. That must cancel the alarm and bring back the
        // Criar lembrete bell.
        bell("Galar Expedition", "Lembrete ativo").performClick()
        rule.click("Desativar")
        bell("Galar Expedition", "Criar lembrete").assertExists()
        assertTrue(alarms.scheduledAlarms.isEmpty())

        bell("Galar Expedition", "Criar lembrete").performClick()
        // Closing the dialog with Fechar must schedule nothing.
        rule.click("Fechar")
        assertTrue(alarms.scheduledAlarms.isEmpty())
        bell("Galar Expedition", "Criar lembrete").performClick()
        rule.click("Salvar Lembrete")
        // Sending the alarm's PendingIntent and idling the main looper runs whatever receives it.
        // Exactly one notification must be posted, titled with the event name, and the reminder
        // must no longer count as set.
        alarms.nextScheduledAlarm!!.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals("🔔 Galar Expedition", posted.single().extras.getString(Notification.EXTRA_TITLE))
        assertFalse(EventReminderManager(context).isReminderSet("galar-expedition"))
    }
}
