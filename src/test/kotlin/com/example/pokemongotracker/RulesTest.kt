/*
 * Checks three rules without the UI. A downloaded Pokédex file that cannot be parsed is deleted
 * and the bundled list is used. Immunities count as double resistances. A finished event gets no
 * reminder. Each object is built straight from the application context.
 */
package com.example.pokemongotracker

import android.app.AlarmManager
import com.example.pokemongotracker.data.DefaultDataRepository
import com.example.pokemongotracker.data.GameEvent
import com.example.pokemongotracker.notifications.EventReminderManager
import com.example.pokemongotracker.ui.main.PokemonTypeEffectiveness
import com.example.pokemongotracker.ui.main.TypeMatchupResult
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun anUnreadableDownloadedPokedexIsDroppedForTheBundledOne() {
        val downloaded = filesDirFile("pokedex.json").apply { writeText("[{\"id\": ") }
        val repository = DefaultDataRepository(context)
        // The file is deleted off the test thread, so it is polled for up to 100 × 50 ms, five
        // seconds.
        repeat(100) { if (downloaded.exists()) Thread.sleep(50) }
        assertFalse(downloaded.exists())
        // The bundled list holds 26 entries. first waits past any empty emission.
        assertEquals(26, runBlocking { repository.pokemonList.first { it.isNotEmpty() } }.size)
    }

    @Test
    fun immunitiesCountAsDoubleResistances() {
        // Ghost is immune to Normal and Fighting, and Ghost and Poison both resist Poison and Bug.
        // All four therefore land together in superResistances.
        assertEquals(
            TypeMatchupResult(
                weaknesses = listOf("GROUND", "PSYCHIC", "GHOST", "DARK"),
                resistances = listOf("GRASS", "FAIRY"),
                superResistances = listOf("NORMAL", "FIGHTING", "POISON", "BUG"),
            ),
            PokemonTypeEffectiveness.calculateMatchups("POKEMON_TYPE_GHOST", "POKEMON_TYPE_POISON")
        )
    }

    @Test
    fun aFinishedEventGetsNoReminder() {
        val past = GameEvent(eventID = "old", name = "Old", start = "2020-01-01T10:00:00.000", end = "2020-01-02T10:00:00.000")
        assertFalse(EventReminderManager(context).scheduleReminder(past))
        assertFalse(EventReminderManager(context).isReminderSet("old"))
        assertNull(shadowOf(context.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm())
    }
}
