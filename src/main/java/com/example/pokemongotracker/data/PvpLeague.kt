/*
 * Defines the three PvP leagues, each carrying a CP cap, long and short Portuguese titles, and a
 * colour stored as a Long.
 */
package com.example.pokemongotracker.data

enum class PvpLeague(val cpCap: Int, val title: String, val shortTitle: String, val colorHex: Long) {
    GREAT(1500, "Grande Liga (1500)", "Grande (1500)", 0xFF1E88E5),
    ULTRA(2500, "Ultra Liga (2500)", "Ultra (2500)", 0xFFFFB300),
    MASTER(10000, "Liga Mestre (Sem limite)", "Mestre (Master)", 0xFFAB47BC)
}
