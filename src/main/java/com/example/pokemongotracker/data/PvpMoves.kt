/*
 * Serializable holder for a creature's fast and charged move lists, both empty by default.
 */
package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable

@Serializable
data class PvpMoves(
    val fastMoves: List<PvpMoveDetail> = emptyList(),
    val chargedMoves: List<PvpMoveDetail> = emptyList()
)
