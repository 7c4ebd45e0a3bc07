/*
 * Holds one event as a kotlinx serialization record; only name must be given, the other strings
 * default to empty, and extraData keeps arbitrary JSON as is.
 */
package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class GameEvent(
    val eventID: String = "",
    val name: String,
    val eventType: String = "",
    val heading: String = "",
    val link: String = "",
    val image: String? = null,
    val start: String = "",
    val end: String = "",
    val extraData: JsonElement? = null
)
