/*
 * Drives the PvP tab of MainActivity, checking league rankings, their file cache, search, refresh,
 * the ranking detail and the error state. Each test waits for the Pokédex list before opening the
 * tab. cache() can write a league's rankings file before the activity reads it. Two tests reach
 * into PvpViewModel: one fires two league choices back to back, the other pushes in an error state
 * through setUiState.
 */
package com.example.pokemongotracker

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.example.pokemongotracker.data.PvpLeague
import com.example.pokemongotracker.ui.pvp.PvpUiState
import com.example.pokemongotracker.ui.pvp.PvpViewModel
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PvpTest {
    private val rules = appRule()
    @get:Rule val chain: TestRule = rules.first
    private val rule = rules.second

    /**
     * Waiting for Bulbasaur first means the main screen is composed before the PvP tab is tapped.
     */
    private fun openTab() {
        rule.waitForText("Bulbasaur")
        rule.click("PvP")
    }

    /**
     * Writes a one-entry rankings file named by the CP cap, for example pvp_rankings_2500.json for
     * Ultra. The species id is the name in lower case, and the TACKLE, STRUGGLE moveset is
     * expected on screen as "Tackle • Struggle".
     */
    private fun cache(cpCap: Int, species: String) = filesDirFile("pvp_rankings_$cpCap.json").writeText(
        """[{"speciesId":"${species.lowercase()}","speciesName":"$species","score":50.0,"moveset":["TACKLE","STRUGGLE"]}]"""
    )

    @Test
    fun greatLeagueRankingsLoadAndAreCached() {
        openTab()
        rule.waitForText("Medicham")
        assertTrue(rule.isShown("#1") && rule.isShown("Counter • Ice Punch • Psychic") && rule.isShown("95.8"))
        assertTrue(rule.isShown("Mud Shot • Hydro Cannon"))
        // The downloaded Great League list is written to pvp_rankings_1500.json, with species ids
        // in lower case.
        assertTrue(filesDirFile("pvp_rankings_1500.json").readText().contains("medicham"))
    }

    @Test
    fun cachedRankingsShowBeforeTheServerIsAsked() {
        cache(1500, "Cachemon")
        openTab()
        rule.waitForText("Cachemon")
        // Medicham must be absent, so the cached Great League file is shown as it is and is not
        // replaced by a download.
        assertTrue(rule.isShown("Tackle • Struggle") && !rule.isShown("Medicham"))
    }

    @Test
    fun leaguesSearchAndRefresh() {
        cache(2500, "Cachemon")
        openTab()
        rule.waitForText("Medicham")
        rule.click("Ultra (2500)")
        rule.waitForText("Cachemon")
        rule.click("🔄")
        rule.waitForText("Giratina (Altered)")
        // The cache file is rewritten and Ultra is chosen again, yet the refreshed list stays, so
        // choosing Ultra again does not read the file back.
        cache(2500, "Cachemon")
        rule.click("Ultra (2500)")
        assertTrue(rule.isShown("Giratina (Altered)") && !rule.isShown("Cachemon"))
        // The search field is the node with a set-text action. "hydro" keeps Swampert (Shadow) and
        // hides Giratina (Altered), and "regis" then narrows the list to Registeel.
        rule.onNode(hasSetTextAction()).performTextReplacement("hydro")
        assertTrue(rule.isShown("Swampert (Shadow)") && !rule.isShown("Giratina (Altered)"))
        rule.onNode(hasSetTextAction()).performTextReplacement("regis")
        assertTrue(rule.isShown("Registeel") && !rule.isShown("Swampert (Shadow)"))
        rule.click("❌")
        rule.waitForText("Giratina (Altered)")
        rule.click("Mestre (Master)")
        rule.waitForText("Mewtwo")
        assertTrue(rule.isShown("Liga Mestre (Sem limite)"))
    }

    @Test
    fun anEarlierLeaguesSlowerLoadDoesNotLandAfterTheLaterChoice() {
        cache(10000, "Cachemon")
        openTab()
        rule.waitForText("Medicham")
        val viewModel = ViewModelProvider(rule.activity)[PvpViewModel::class.java]
        // Two quick taps: the Ultra League download ends after the cached Master League list has landed.
        rule.runOnUiThread { viewModel.selectLeague(PvpLeague.ULTRA); viewModel.selectLeague(PvpLeague.MASTER) }
        // Ultra has no cache file and must download, while Master comes from its cached file. The
        // one-second sleep gives the Ultra result time to arrive, and the later Master choice must
        // still be the one on screen.
        rule.waitForText("Cachemon")
        Thread.sleep(1_000)
        assertTrue(rule.isShown("Cachemon") && !rule.isShown("Giratina (Altered)"))
    }

    @Test
    fun rankingDetailShowsMovesMatchupsCountersAndStats() {
        openTab()
        rule.waitForText("Venusaur")
        rule.click("Venusaur")
        rule.waitForText("Tipos: Grass / Poison")
        assertTrue(rule.isShown("⭐ Vine Whip — usos:", substring = true))
        androidx.test.espresso.Espresso.pressBack()
        rule.click("Medicham")
        rule.waitForText("Registeel — 712")
        assertTrue(rule.isShown("Stunfisk (Galar) — 655") && rule.isShown("Heracross (Sombroso) — 221"))
        // 106.0 × 139.0 × 155 is 2,283,770, which divided by 1000 and rounded gives the 2284 shown
        // as Produto.
        assertTrue(rule.isShown("Ataque 106.0 • Defesa 139.0 • PS 155 • Produto 2284"))
        assertTrue(!rule.isShown("Tipos:", substring = true))
    }

    @Test
    fun errorStateOffersARetry() {
        openTab()
        rule.waitForText("Medicham")
        val viewModel = ViewModelProvider(rule.activity)[PvpViewModel::class.java]
        // The error state is written straight into the view model's private flow, and Tentar
        // Novamente must then load the rankings again.
        setUiState<PvpUiState>(viewModel, PvpUiState.Error("Falha de rede"))
        rule.waitForText("Falha de rede")
        rule.click("Tentar Novamente")
        rule.waitForText("Medicham")
    }
}
