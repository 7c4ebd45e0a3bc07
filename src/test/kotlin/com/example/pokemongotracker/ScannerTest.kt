/*
 * Tests the screen scanner in two ways. First, PokedexScreenAnalyzer gets a hand-built ML Kit Text
 * and a painted Bitmap. It must turn dex-number lines into cards, marking a card caught when
 * coloured pixels sit above its number. Second, the floating scanner is started from the settings
 * screen, with Robolectric answering the overlay permission and the result request that follows.
 * Its bubble view is then found among the window views to check that taps toggle its colour and
 * that destroying the service removes it.
 */
package com.example.pokemongotracker

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.provider.Settings
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.example.pokemongotracker.scanner.DexPokemonInfo
import com.example.pokemongotracker.scanner.FloatingScannerService
import com.example.pokemongotracker.scanner.PokedexScreenAnalyzer
import com.example.pokemongotracker.scanner.ScannedPokemon
import com.google.mlkit.vision.text.Text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class ScannerTest {
    private val rules = appRule()
    @get:Rule val chain: TestRule = rules.first
    private val rule = rules.second

    /**
     * Phione is passed with false as its fourth value and must come out with isReleased = false.
     */
    private val analyzer = PokedexScreenAnalyzer(
        listOf(DexPokemonInfo(1, "BULBASAUR", "Bulbasaur", true), DexPokemonInfo(4, "CHARMANDER", "Charmander", true),
            DexPokemonInfo(25, "PIKACHU", "Pikachu", true), DexPokemonInfo(489, "PHIONE", "Phione", false)).associateBy { it.dexNr }
    )

    /**
     * Only the text and bounding box vary between lines; the other Text.Line arguments stay fixed.
     */
    private fun line(text: String, box: Rect) = Text.Line(
        text, box, emptyList<Point>(), "pt", null, emptyList<Text.Element>(), 0f, 1f
    )

    @Test
    fun framesAreReadIntoCaughtAndMissingCards() {
        val frame = Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // Pikachu's card has a coloured sprite above its number; Charmander's card is empty.
        for (x in 380..480) for (y in 700..790) frame.setPixel(x, y, Color.rgb(200, 40, 40))
        val lines = listOf(
            line("#025", Rect(400, 800, 460, 830)),
            line("Nº 004", Rect(700, 800, 760, 830)),
            line("#001", Rect(400, 100, 460, 130)),
            line("0489", Rect(400, 1200, 460, 1230)),
        )
        val text = Text("", listOf(Text.TextBlock("", Rect(), emptyList<Point>(), "pt", null, lines)))
        assertEquals(
            setOf(
                ScannedPokemon(25, "PIKACHU", "Pikachu", isCaught = true, isReleased = true),
                ScannedPokemon(4, "CHARMANDER", "Charmander", isCaught = false, isReleased = true),
                ScannedPokemon(489, "PHIONE", "Phione", isCaught = false, isReleased = false),
            ),
            analyzer.processVisionText(text, frame).toSet()
        )
        // Numbers are read through #, No. and Pokémon prefixes, extra spaces and leading zeros,
        // including 150 and 445, which are not in the analyzer's map. A CP value gives null.
        assertEquals(listOf(25, 150, 445), listOf("#  25", "No. 150", "Pokémon 0445").map { analyzer.extractDexNumber(it) })
        assertNull(analyzer.extractDexNumber("CP 12"))
    }

    @Test
    fun startingTheBubbleAsksBothPermissionsAndToggles() {
        rule.waitForText("Bulbasaur")
        rule.click("⚙️")
        rule.click("📸 Scanner Flutuante de Tela")
        rule.waitForText("Pokédex Scanner Flutuante 📸")
        // Overlays are refused when the button is tapped, so the app opens the overlay settings.
        // They are allowed before that screen is answered, so the app then finds the permission
        // granted.
        ShadowSettings.setCanDrawOverlays(false)
        rule.click("Iniciar Balão 🚀")
        ShadowSettings.setCanDrawOverlays(true)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, rule.answerStartedForResult(null).action)
        // The second screen the app starts for a result is answered with an empty Intent and
        // RESULT_OK, after which the service start is expected.
        rule.answerStartedForResult(Intent())
        val start = shadowOf(rule.activity.application).nextStartedService
        assertEquals(FloatingScannerService::class.java.name, start.component!!.className)

        val service = Robolectric.buildService(FloatingScannerService::class.java, start).create().startCommand(0, 1)
        // The bubble must be the single window TextView with that content description.
        val bubble = WindowManagerGlobal.getInstance().windowViews.filterIsInstance<TextView>().single { it.contentDescription == "Balão do scanner" }
        fun color() = (bubble.background as GradientDrawable).color!!.defaultColor
        assertEquals(FloatingScannerService.COLOR_IDLE, color())
        bubble.performClick()
        assertEquals(FloatingScannerService.COLOR_SCANNING, color())
        bubble.performClick()
        assertEquals(FloatingScannerService.COLOR_IDLE, color())
        // Destroying the service must detach the bubble from the window manager.
        service.destroy()
        assertTrue(WindowManagerGlobal.getInstance().windowViews.none { it === bubble })
    }
}
