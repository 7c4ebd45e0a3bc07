/*
 * Holds four PvP numbers: product, atk, def and hp.
 */
package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable

/**
 * Zero defaults let decoding succeed when any field is absent.
 */
@Serializable
data class PvpStats(
    val product: Double = 0.0,
    val atk: Double = 0.0,
    val def: Double = 0.0,
    val hp: Double = 0.0
)
