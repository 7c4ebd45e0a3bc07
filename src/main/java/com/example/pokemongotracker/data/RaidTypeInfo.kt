/*
 * Holds a raid type's name and optional image, both defaulted so decoding tolerates missing
 * fields.
 */
package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable

@Serializable
data class RaidTypeInfo(
    val name: String = "",
    val image: String? = null
)
