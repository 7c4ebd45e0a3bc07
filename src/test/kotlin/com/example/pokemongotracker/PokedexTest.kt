/*
 * Runs the Pokédex screen under Robolectric and drives it through text-based helpers on the
 * compose rule. Each test first waits for "Bulbasaur", so the bundled list has loaded before any
 * action. The tests check the on-screen counters and the "pokedex_prefs" entries. Caught ids are
 * stored under their uppercase id, megas under "mega_" and notes under "coord_". The bundled list
 * is expected to hold 26 entries with 12 megas, and 34 after a sync.
 */
package com.example.pokemongotracker

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import com.example.pokemongotracker.data.DefaultDataRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.example.pokemongotracker.data.PokedexStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PokedexTest {
    /**
     * The pair's first element is the rule registered with JUnit, and the second is the compose
     * rule that the helpers below act on.
     */
    private val rules = appRule()
    @get:Rule val chain: TestRule = rules.first
    private val rule = rules.second
    /**
     * A getter, so each assertion reads the preferences afresh. Mode 0 is MODE_PRIVATE.
     */
    private val prefs get() = context.getSharedPreferences("pokedex_prefs", 0)

    private fun click(text: String) = rule.click(text)
    private fun longPress(text: String) = rule.onNode(shownText(text)).performTouchInput { longClick() }
    private fun search(text: String) = rule.onNode(hasSetTextAction()).performTextReplacement(text)
    /**
     * Matches a substring because the counter line ends with a percentage, as in "Capturados: 0 /
     * 26 (0.0%)".
     */
    private fun caught(count: Int, total: Int = 26) = rule.waitForText("Capturados: $count / $total", substring = true)

    @Test
    fun listShowsBundledPokedexWithProgress() {
        rule.waitForText("Bulbasaur")
        assertTrue(rule.isShown("Capturados: 0 / 26 (0.0%)"))
        assertTrue(rule.isShown("Megas: 0 / 12"))
        // Bulbasaur, Ivysaur and Venusaur must share one row in left-to-right order, which checks
        // the grid layout.
        val top = listOf("Bulbasaur", "Ivysaur", "Venusaur").map { rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot }
        assertTrue(top[0].left < top[1].left && top[1].left < top[2].left && top[0].top == top[2].top)
    }

    @Test
    fun searchAndFiltersNarrowTheGrid() {
        rule.waitForText("Bulbasaur")
        search("char")
        assertTrue(rule.isShown("Charizard") && rule.isShown("Charmander") && !rule.isShown("Bulbasaur"))
        // A numeric query matches the Pokédex number, so "25" keeps Pikachu and drops Raichu.
        search("25")
        assertTrue(rule.isShown("Pikachu") && !rule.isShown("Raichu"))
        rule.onNodeWithText("❌").performClick()
        rule.scrollTo("Bulbasaur")

        click("Bulbasaur")
        caught(1)
        click("Capturados")
        assertTrue(rule.isShown("Bulbasaur") && !rule.isShown("Ivysaur"))
        click("Faltando")
        assertTrue(!rule.isShown("Bulbasaur") && rule.isShown("Ivysaur"))
        click("Todos")
        rule.scrollTo("Bulbasaur")

        click("Todas Gens")
        click("Geração 2")
        assertTrue(rule.isShown("Chikorita") && rule.isShown("Tyranitar") && !rule.isShown("Bulbasaur"))
        click("Geração 2")
        click("Todas Gens")

        click("Todos os Tipos")
        click("Fire")
        assertTrue(rule.isShown("Charmander") && rule.isShown("Blaziken") && !rule.isShown("Squirtle"))
        click("Fire")
        click("Todos os Tipos")

        // Catching a mega sets only its "mega_" entry. The caught counter stays at 1.
        click("Megas")
        rule.scrollTo("Mega Venusaur")
        assertFalse(rule.isShown("Bulbasaur"))
        click("Mega Venusaur")
        rule.waitForText("Megas: 1 / 12")
        assertTrue(prefs.getBoolean("mega_VENUSAUR", false))
        caught(1)
    }

    @Test
    fun tapTogglesReleasedCardsAndPersists() {
        rule.waitForText("Bulbasaur")
        click("Bulbasaur")
        caught(1)
        assertTrue(prefs.getBoolean("BULBASAUR", false))
        search("489")
        // Tapping Phione changes neither the counter nor the preferences, so storage holds only
        // BULBASAUR.
        click("Phione")
        assertTrue(rule.isShown("Capturados: 1 / 26", substring = true))
        assertFalse(prefs.contains("PHIONE"))
        assertEquals(setOf("BULBASAUR"), PokedexStorage(context).getAllCaughtIds())
        search("Bulbasaur")
        click("Bulbasaur")
        caught(0)
        assertFalse(prefs.getBoolean("BULBASAUR", true))
        search("Phione")
        longPress("Phione")
        rule.waitForText("Previsão de Lançamento no Pokémon GO 📅")
        // The long press on Phione opens the release forecast instead of acting as a catch. Phione
        // is expected at position 21 of 26.
        assertTrue(rule.isShown("#0489  Phione") && rule.isShown("21 / 26"))
    }

    @Test
    fun markingAGenerationAsksFirst() {
        rule.waitForText("Bulbasaur")
        click("Todas Gens")
        click("Geração 1")
        click("✅ Marcar Geração 1")
        rule.waitForText("Marcar toda a Geração 1?")
        click("Cancelar")
        assertTrue(rule.isShown("Capturados: 0 / 26", substring = true))
        click("✅ Marcar Geração 1")
        click("Confirmar")
        // Marking Generation 1 catches 14 of the 26 entries. A Generation 2 id such as CHIKORITA
        // gets no entry.
        caught(14)
        assertTrue(prefs.getBoolean("MEWTWO", false) && !prefs.contains("CHIKORITA"))
        click("Desmarcar Geração 1")
        click("Confirmar")
        caught(0)
    }

    @Test
    fun longPressOpensTheDetailPager() {
        rule.waitForText("Bulbasaur")
        longPress("Bulbasaur")
        rule.waitForText("#0001  Bulbasaur")
        assertTrue(rule.isShown("1 / 26"))
        assertTrue(rule.isShown("Fraco contra: Fire, Ice, Flying, Psychic"))
        assertTrue(rule.isShown("Resistente a: Water, Electric, Fighting, Fairy"))
        assertTrue(rule.isShown("Dupla resistência: Grass"))
        click("➜ Ivysaur (25 🍬)")
        rule.waitForText("#0002  Ivysaur")
        // Swiping left on the pager that shows Ivysaur moves forward one entry, to Venusaur.
        rule.onAllNodes(hasScrollAction() and hasAnyDescendant(hasText("#0002  Ivysaur")))[0].performTouchInput { swipeLeft() }
        rule.waitForText("#0003  Venusaur")
        assertTrue(rule.isShown("Mega Evolução") && rule.isShown("MEGA"))
        assertTrue(rule.isShown("Mega Energia: 200 na primeira vez, 40 nas seguintes"))
        rule.onNode(hasSetTextAction() and hasText("📍 Coordenadas / Notas")).performTextInput("Parque central")
        assertEquals("Parque central", PokedexStorage(context).getCoordinates("VENUSAUR"))

        // Five steps forward from Venusaur reach Raichu, which shows an Alola form and no release
        // forecast.
        repeat(5) { click("▶") }
        rule.waitForText("#0026  Raichu")
        assertTrue(rule.isShown("Alola: Raichu (Electric / Psychic)"))
        assertFalse(rule.isShown("Previsão de Lançamento no Pokémon GO 📅"))
    }

    @Test
    fun settingsExportImportResetAndSync() {
        rule.waitForText("Bulbasaur")
        click("Bulbasaur")
        caught(1)
        click("⚙️")
        rule.waitForText("Configurações & Ferramentas ⚙️")

        val backup = filesDirFile("backup.txt")
        click("📤 Exportar Backup (.txt)")
        // The export asks for a document to create. The picker is answered with a local file, and
        // that file must then hold the single caught id.
        val picker = rule.answerStartedForResult(Intent().setData(Uri.fromFile(backup)))
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.action)
        assertEquals("BULBASAUR", backup.readText())

        PokedexStorage(context).apply { setMegaCaught("VENUSAUR", true); setCoordinates("VENUSAUR", "Parque") }
        // The trailing comma and the spaces must be ignored, so this import gives exactly 2 caught
        // entries.
        backup.writeText("CHARMANDER, SQUIRTLE,")
        click("📥 Importar Backup (.txt)")
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, rule.answerStartedForResult(Intent().setData(Uri.fromFile(backup))).action)
        caught(2)
        assertFalse(prefs.contains("BULBASAUR"))
        // The import replaces the caught ids only.
        assertTrue(prefs.getBoolean("mega_VENUSAUR", false) && prefs.getString("coord_VENUSAUR", "") == "Parque")

        // The reset clears megas as well, unlike the import above.
        click("🗑️ Limpar Todos os Registros (Zerar)")
        rule.waitForText("Zerar Pokédex?")
        click("Sim, Limpar Tudo")
        caught(0)
        assertFalse(prefs.getBoolean("mega_VENUSAUR", false))

        click("🔄 Sincronizar Pokédex")
        rule.waitForText("✅ Pokédex atualizada com sucesso!")
        click("Fechar")
        // After the sync the total becomes 34 while the caught count stays at 0.
        caught(0, 34)
        // The next start reads the downloaded file.
        assertEquals(34, runBlocking { DefaultDataRepository(context).pokemonList.first { it.size > 26 }.size })
        search("Zoroark")
        longPress("Zoroark")
        rule.waitForText("Hisui: Zoroark (Normal / Ghost)")
    }

    /**
     * The write goes straight to storage with no UI action, and the counter must still update.
     */
    @Test
    fun recordsWrittenElsewhereRefreshTheScreen() {
        rule.waitForText("Bulbasaur")
        PokedexStorage(context).setCaught("PIKACHU", true)
        caught(1)
    }
}
