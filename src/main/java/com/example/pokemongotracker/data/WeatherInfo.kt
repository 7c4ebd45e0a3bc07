/*
 * Holds a weather name and optional image, defaulted so decoding tolerates absent fields.
 */
package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable

@Serializable
data class WeatherInfo(
    val name: String = "",
    val image: String? = null
)
