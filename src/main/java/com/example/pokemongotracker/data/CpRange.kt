package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable

/**
 * Lowest and highest CP a raid boss can be caught at.
 */
@Serializable
data class CpRange(
    val min: Int = 0,
    val max: Int = 0
)
