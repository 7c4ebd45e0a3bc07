/*
 * Returned from a DisposableEffect so that leaving the composition unregisters the listener that
 * was registered on prefs.
 */
package com.example.pokemongotracker.ui.main

import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult

/** Unregisters the given listener when disposed. */
internal class PreferenceListenerDisposable(
    private val prefs: SharedPreferences,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener,
) : DisposableEffectResult {
    override fun dispose() {
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
