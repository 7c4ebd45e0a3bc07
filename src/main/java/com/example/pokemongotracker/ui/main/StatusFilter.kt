/*
 * Enumerates the three status filter values: ALL, CAUGHT and MISSING.
 */
package com.example.pokemongotracker.ui.main

enum class StatusFilter { ALL, CAUGHT, MISSING }
