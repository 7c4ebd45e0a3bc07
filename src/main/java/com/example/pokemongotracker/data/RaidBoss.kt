/*
 * Describes one raid boss as a serializable record with nested type, power and weather details.
 */
package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable

/**
 * Every field after tier has a default, so decoded input may leave it out.
 */
@Serializable
data class RaidBoss(
    val name: String,
    val tier: String,
    val canBeShiny: Boolean = false,
    val types: List<RaidTypeInfo> = emptyList(),
    val combatPower: CombatPower? = null,
    val boostedWeather: List<WeatherInfo> = emptyList(),
    val image: String? = null
)
