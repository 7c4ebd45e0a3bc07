/*
 * Serializable record linking an event id to its sections; a missing sections field decodes as an
 * empty list.
 */
package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable

@Serializable
data class EventDetail(
    val eventId: String,
    val sections: List<EventSection> = emptyList()
)
