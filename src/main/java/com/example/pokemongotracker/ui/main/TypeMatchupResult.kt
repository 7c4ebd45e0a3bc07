/*
 * Holds the attacking type names calculateMatchups sorted into each multiplier band.
 */
package com.example.pokemongotracker.ui.main

data class TypeMatchupResult(
    val weaknesses: List<String>,
    val resistances: List<String>,
    val superResistances: List<String>
)
