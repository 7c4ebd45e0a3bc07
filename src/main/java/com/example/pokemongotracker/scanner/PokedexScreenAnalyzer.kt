/*
 * Finds dex numbers in recognised screen text, looks each up in the supplied dex map and returns
 * one ScannedPokemon per number, with caught status judged from pixel colour. analyzeFrame runs ML
 * Kit text recognition and passes the text and bitmap to processVisionText. That method parses
 * each line with extractDexNumber, drops lines in the top and bottom screen bands, and calls
 * isSpriteCapturedInCard on the area above the number.
 */
package com.example.pokemongotracker.scanner

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import kotlin.coroutines.resume
import kotlin.math.abs
import kotlinx.coroutines.suspendCancellableCoroutine

class PokedexScreenAnalyzer(
    private val dexToInfoMap: Map<Int, DexPokemonInfo> = emptyMap(),
    private val nameToInfoMap: Map<String, DexPokemonInfo> = emptyMap()
) {
    /**
     * Built on first use, so calling only the parsing methods never creates a recognizer client.
     */
    private val recognizer: TextRecognizer by lazy {
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
    }

    /**
     * extractDexNumber tries these in order: digits after '#', digits after a 'No'-style prefix,
     * then any standalone 3–4 digit token.
     */
    private val hashRegex = Regex("""#\s*(\d{1,4})""")
    private val noRegex = Regex("""(?:No\.?|N[o\u00BA]\.?)\s*(\d{1,4})""", RegexOption.IGNORE_CASE)
    private val fourDigitRegex = Regex("""\b(0\d{3}|\d{3,4})\b""")

    /**
     * A recognition failure resumes with an empty list instead of throwing. Rotation 0 means the
     * bitmap is read as already upright.
     */
    suspend fun analyzeFrame(bitmap: Bitmap): List<ScannedPokemon> =
        suspendCancellableCoroutine { cont ->
            val image = InputImage.fromBitmap(bitmap, 0)
            recognizer.process(image)
                .addOnSuccessListener { visionText ->
                    cont.resume(processVisionText(visionText, bitmap))
                }
                .addOnFailureListener {
                    cont.resume(emptyList())
                }
        }

    /**
     * Results are keyed by dex number, so a number seen on several lines keeps only the last
     * accepted entry. With a null bitmap, every released match is reported as not caught.
     */
    internal fun processVisionText(visionText: Text, bitmap: Bitmap?): List<ScannedPokemon> {
        val results = mutableMapOf<Int, ScannedPokemon>()

        for (block in visionText.textBlocks) {
            for (line in block.lines) {
                val rawText = line.text.trim()
                val dexNr = extractDexNumber(rawText) ?: continue
                // Only 1 through 1025 pass; a misread such as '#1234' parses to 1234 and is
                // dropped.
                if (dexNr < 1 || dexNr >= 1026) continue

                val info = dexToInfoMap[dexNr] ?: continue

                if (info.isReleased) {
                    when {
                        bitmap == null -> {
                            results[dexNr] = ScannedPokemon(
                                dexNr = info.dexNr,
                                formId = info.formId,
                                name = info.name,
                                isCaught = false,
                                isReleased = true
                            )
                        }
                        else -> {
                            val box = line.boundingBox
                            if (box == null) {
                                results[dexNr] = ScannedPokemon(
                                    dexNr = info.dexNr,
                                    formId = info.formId,
                                    name = info.name,
                                    isCaught = false,
                                    isReleased = true
                                )
                                continue
                            }

                            // The line's top as a fraction of frame height. With a 2000 px frame,
                            // a top at 300 gives 0.15, below 0.16, so the line is skipped.
                            val numberYRatio = box.top.toFloat() / bitmap.height.toFloat()
                            if (numberYRatio < TOP_UI_EXCLUDE_RATIO || numberYRatio > BOTTOM_UI_EXCLUDE_RATIO) {
                                continue
                            }

                            val isCaught = isSpriteCapturedInCard(bitmap, box)
                            results[dexNr] = ScannedPokemon(
                                dexNr = info.dexNr,
                                formId = info.formId,
                                name = info.name,
                                isCaught = isCaught,
                                isReleased = true
                            )
                        }
                    }
                } else {
                    results[dexNr] = ScannedPokemon(
                        dexNr = info.dexNr,
                        formId = info.formId,
                        name = info.name,
                        isCaught = false,
                        isReleased = false
                    )
                }
            }
        }

        return results.values.toList()
    }

    /**
     * Returns the first hit: '#025' gives 25, 'No. 7' gives 7, a bare '0150' gives 150, and text
     * with none of these gives null.
     */
    internal fun extractDexNumber(text: String): Int? {
        hashRegex.find(text)?.groupValues?.get(1)?.toIntOrNull()?.let { return it }
        noRegex.find(text)?.groupValues?.get(1)?.toIntOrNull()?.let { return it }
        fourDigitRegex.find(text)?.groupValues?.get(1)?.toIntOrNull()?.let { return it }
        return null
    }

    /**
     * Compares pixels above the number with one background pixel beside it. For a 20 px box
     * centred at x 100 with top 300, the background is read at (68, 310). The scan covers x 64–136
     * and y 232–293, sampled every third pixel: 24 columns by 21 rows, or 504 samples.
     */
    internal fun isSpriteCapturedInCard(bitmap: Bitmap, numberBox: Rect): Boolean {
        val lineHeight = numberBox.height().coerceAtLeast(8)
        val textCenterX = numberBox.centerX()
        val textTop = numberBox.top

        // Background color sampled to the left of the number.
        val bgX = (textCenterX - (lineHeight * 1.6f)).toInt().coerceIn(0, bitmap.width - 1)
        val bgY = (textTop + lineHeight / 2).coerceIn(0, bitmap.height - 1)
        val background = bitmap.getPixel(bgX, bgY)
        val bgRed = Color.red(background)
        val bgGreen = Color.green(background)
        val bgBlue = Color.blue(background)

        // Region above the number where the card's sprite is expected.
        val scanWidth = (lineHeight * 3.6f).toInt().coerceAtLeast(30)
        val scanHeightAbove = (lineHeight * 3.4f).toInt().coerceAtLeast(30)
        val top = (textTop - scanHeightAbove).coerceAtLeast(0)
        val bottom = (textTop - (lineHeight * 0.35f).toInt()).coerceAtLeast(0)
        val left = (textCenterX - scanWidth / 2).coerceAtLeast(0)
        val right = (textCenterX + scanWidth / 2).coerceAtMost(bitmap.width - 1)
        if (left >= right || top >= bottom) return false

        var sampleCount = 0
        var coloredCount = 0
        val hsv = FloatArray(3)

        for (y in top until bottom step 3) {
            for (x in left until right step 3) {
                val p = bitmap.getPixel(x, y)
                sampleCount++

                val r = Color.red(p)
                val g = Color.green(p)
                val b = Color.blue(p)
                // Summed RGB distance from the background sample, from 0 to 765.
                val colorDiff = abs(r - bgRed) + abs(g - bgGreen) + abs(b - bgBlue)

                // Saturation and value reject grey, near-black and near-white pixels that still
                // differ from the background.
                Color.colorToHSV(p, hsv)
                val saturation = hsv[1]
                val value = hsv[2]

                // Non-empty card = sprite with actual color.
                val isColoredSprite = (colorDiff > 50) &&
                    (saturation >= 0.20f) &&
                    (value in 0.18f..0.96f)

                if (isColoredSprite) coloredCount += 1
            }
        }

        if (sampleCount == 0) return false

        val ratio = coloredCount.toFloat() / sampleCount
        // Needs 20 coloured samples, or at least 12 that also make up 3.5% of samples. With 504
        // samples, 12–17 fail and 18 or 19 pass.
        return coloredCount >= 20 || (coloredCount >= 12 && ratio >= 0.035f)
    }

    companion object {
        /**
         * Fractions of frame height; number lines whose top lies outside this band are ignored
         * when a bitmap is given.
         */
        private const val TOP_UI_EXCLUDE_RATIO = 0.16f
        private const val BOTTOM_UI_EXCLUDE_RATIO = 0.82f
    }
}
