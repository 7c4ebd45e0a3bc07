/*
 * Pairs a type name with a Float multiplier, with no defaults or serialization.
 */
package com.example.pokemongotracker.data

data class TypeWeakness(
    val typeName: String,
    val multiplier: Float
)
