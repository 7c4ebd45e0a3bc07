/*
 * Declares a single, argument-free, serializable navigation key that identifies one destination in
 * the app's navigation stack.
 */
package com.example.pokemongotracker

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data object RaidsAndEvents : NavKey
