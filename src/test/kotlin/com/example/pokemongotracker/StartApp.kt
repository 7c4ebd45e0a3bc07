/*
 * Each Triple in start() names a tab label, a text that proves the tab has loaded, and the file
 * name for its screenshot. printTexts walks the semantics tree depth first. screenshot copies the
 * decor view's pixels into an AWT image for ImageIO.
 */
package com.example.pokemongotracker

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The start command's launcher, kept out of the test run: MainActivity as a user opens it, each tab
 * in turn; prints the text each tab shows and, in native graphics mode, saves target/screenshots/<tab>.png.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private val rules = appRule()
    @get:Rule val chain: TestRule = rules.first
    private val rule = rules.second

    @Test
    fun start() {
        val native = System.getProperty("robolectric.graphicsMode") == "NATIVE"
        val tabs = listOf(Triple("Pokédex", "Bulbasaur", "pokedex"), Triple("PvP", "Medicham", "pvp"), Triple("Reides & Eventos", "Mega Gyarados ✨", "raids-events"))
        for ((tab, loaded, file) in tabs) {
            // Matching the Tab role keeps the click off any other node that shows the same text.
            rule.onNode(hasText(tab) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()
            rule.waitForText(loaded)
            println("===== $tab =====")
            printTexts(rule.onRoot().fetchSemanticsNode())
            if (native) screenshot(file)
        }
    }

    private fun printTexts(node: SemanticsNode) {
        // A node with several texts prints them on one line joined by " | ". A node without text
        // prints nothing, but its children are still visited.
        node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" | ")?.let(::println)
        node.children.forEach(::printTexts)
    }

    private fun screenshot(name: String) {
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // ARGB_8888 pixels come out as packed ARGB ints, the layout TYPE_INT_ARGB expects, so they
        // copy across row by row with the width as the stride.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_ARGB)
        image.setRGB(0, 0, bitmap.width, bitmap.height, pixels, 0, bitmap.width)
        // The path is relative to the working directory, and mkdirs creates target/screenshots
        // when it is absent.
        val file = File("target/screenshots/$name.png").apply { parentFile.mkdirs() }
        ImageIO.write(image, "png", file)
        println("saved ${file.absolutePath}")
    }
}
