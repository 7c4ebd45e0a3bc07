package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable

/**
 * One entry of the PvP rankings server; moveset holds the fast move followed by one or two
 * charged moves, as move ids such as "ICE_PUNCH".
 */
@Serializable
data class PvpRankingItem(
    val speciesId: String,
    val speciesName: String,
    val rating: Int = 0,
    val score: Double = 0.0,
    val moveset: List<String> = emptyList(),
    val moves: PvpMoves = PvpMoves(),
    val matchups: List<PvpMatchup> = emptyList(),
    val counters: List<PvpMatchup> = emptyList(),
    val stats: PvpStats = PvpStats()
) {
    val cleanFastMove: String get() = cleanMoveName(moveset.getOrNull(0).orEmpty())
    val cleanChargedMove1: String get() = cleanMoveName(moveset.getOrNull(1).orEmpty())
    val cleanChargedMove2: String? get() = moveset.getOrNull(2)?.let { cleanMoveName(it) }

    companion object {
        // "ICE_PUNCH" becomes "Ice Punch".
        fun cleanMoveName(moveId: String): String =
            moveId.lowercase().split("_").joinToString(" ") { it.replaceFirstChar { c -> c.uppercase() } }
    }
}
