/*
 * Serializable asset variant; every field is optional, and isFemale defaults false when absent.
 */
package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable

@Serializable
data class AssetForm(
    val form: String? = null,
    val costume: String? = null,
    val isFemale: Boolean = false,
    val image: String? = null,
    val shinyImage: String? = null
)
