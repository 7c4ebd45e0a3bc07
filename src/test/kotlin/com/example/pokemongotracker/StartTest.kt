/*
 * Opens the app and waits up to five seconds for an ad banner whose text starts with "Anúncio de
 * teste", found anywhere in the view tree. It then taps each tab, waits for that tab's marker
 * text, and ends back on the Pokédex, checking the caught counter.
 */
package com.example.pokemongotracker

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.unity3d.services.banners.BannerView
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val rules = appRule()
    @get:Rule val chain: TestRule = rules.first
    private val rule = rules.second

    /**
     * Depth first, each view before its children. Views that are not groups end the recursion.
     */
    private fun View.descendants(): Sequence<View> =
        sequenceOf(this) + if (this is ViewGroup) (0 until childCount).asSequence().flatMap { getChildAt(it).descendants() } else emptySequence()

    @Test
    fun opensWithBannerAndEachTabShowsItsScreen() {
        rule.waitForText("Bulbasaur")
        rule.waitUntil(5_000) {
            rule.activity.window.decorView.descendants().filterIsInstance<BannerView>()
                .any { banner -> banner.descendants().any { it is TextView && it.text.startsWith("Anúncio de teste") } }
        }
        rule.onNodeWithText("PvP").performClick()
        rule.waitForText("Medicham")
        rule.onNodeWithText("Reides & Eventos").performClick()
        rule.waitForText("Mega Gyarados", substring = true)
        rule.onNodeWithText("Pokédex").performClick()
        // 26 matches the bundled Pokédex size that RulesTest expects, and none of the entries is
        // marked caught.
        assertTrue(rule.isShown("Capturados: 0 / 26", substring = true))
    }
}
