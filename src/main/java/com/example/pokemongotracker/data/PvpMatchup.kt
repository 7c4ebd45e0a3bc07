/*
 * Holds one serializable PvP opponent id with a rating that defaults to 0, and derives a readable
 * display name from that id.
 */
package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable

@Serializable
data class PvpMatchup(
    val opponent: String,
    val rating: Int = 0
) {
    // Ajuda a deixar os nome como "Skarmory" ou "Heracross (Sombroso)"
    val cleanOpponentName: String
        get() {
            // Suffixes are swapped before the bare underscore pass, or they would already be
            // spaces; "heracross_shadow" becomes "heracross (Sombroso)", then "Heracross
            // (Sombroso)".
            var raw = opponent
                .replace("_shadow", " (Sombroso)")
                .replace("_alolan", " (Alola)")
                .replace("_galarian", " (Galar)")
                .replace("_hisuian", " (Hisui)")
                .replace("_paldea", " (Paldea)")
                .replace("_", " ")
            // Capital as letras
            return raw.split(" ").joinToString(" ") { it.replaceFirstChar { char -> char.uppercase() } }
        }
}
