/*
 * Serializable holder for two optional CpRange values, normal and boosted, defaulting null.
 */
package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable

@Serializable
data class CombatPower(
    val normal: CpRange? = null,
    val boosted: CpRange? = null
)
