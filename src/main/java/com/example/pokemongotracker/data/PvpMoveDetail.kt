/*
 * Serializable record of a move id paired with a use count defaulting to 0.
 */
package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable

@Serializable
data class PvpMoveDetail(
    val moveId: String,
    val uses: Int = 0
)
