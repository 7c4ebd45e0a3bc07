/*
 * Records, per form id, whether the form is caught, whether its mega is caught, and a free-text
 * coordinates string. With a Context, all three live in one private SharedPreferences file: caught
 * flags under the bare form id, mega flags under "mega_" and coordinates under "coord_". Without a
 * Context, three in-memory collections are used instead and last only as long as the instance.
 * Toggles read and then write through the open getters and setters, so overrides of those also
 * shape toggling.
 */
package com.example.pokemongotracker.data

import android.content.Context

open class PokedexStorage(context: Context? = null) {
    private val prefs = context?.getSharedPreferences("pokedex_prefs", Context.MODE_PRIVATE)

    private val inMemoryCaught = mutableSetOf<String>()
    private val inMemoryCoords = mutableMapOf<String, String>()
    private val inMemoryMegaCaught = mutableSetOf<String>()

    open fun isCaught(formId: String): Boolean {
        // getBoolean never yields null, so the in-memory set is only read when no Context was
        // given.
        return prefs?.getBoolean(formId, false) ?: inMemoryCaught.contains(formId)
    }

    open fun setCaught(formId: String, caught: Boolean) {
        if (prefs != null) {
            prefs.edit().putBoolean(formId, caught).apply()
        } else {
            if (caught) inMemoryCaught.add(formId) else inMemoryCaught.remove(formId)
        }
    }

    open fun toggleCaught(formId: String): Boolean {
        val newState = !isCaught(formId)
        setCaught(formId, newState)
        return newState
    }

    /**
     * Only entries in the passed list are counted, so stored ids missing from it add nothing.
     */
    open fun getCaughtCount(allPokemon: List<PokemonEntry>): Int {
        return allPokemon.count { isCaught(it.formId) }
    }

    open fun getAllCaughtIds(): Set<String> {
        val allMap = prefs?.all
        // Keys unchecked with setCaught(id, false) stay stored as false and are dropped by the
        // value == true test.
        if (allMap != null) {
            // Mega and coordinate entries live in the same preferences file under their own prefixes
            return allMap.filter { it.key.startsWith("mega_") == false && it.key.startsWith("coord_") == false && it.value == true }.keys
        }
        return inMemoryCaught
    }

    /**
     * Replaces the whole caught set rather than merging, and duplicate ids collapse into one key.
     */
    open fun importCaughtIds(ids: List<String>) {
        if (prefs != null) {
            val editor = prefs.edit()
            // Removes the caught keys only, keeping the mega_ and coord_ entries, before writing
            // the imported ids as caught.
            prefs.all.keys.filterNot { it.startsWith("mega_") || it.startsWith("coord_") }.forEach { editor.remove(it) }
            ids.forEach { editor.putBoolean(it, true) }
            editor.apply()
        } else {
            inMemoryCaught.clear()
            inMemoryCaught.addAll(ids)
        }
    }

    open fun getCoordinates(formId: String): String {
        // Form "25" reads key "coord_25", and an unset form gives "".
        return prefs?.getString("coord_$formId", "") ?: inMemoryCoords[formId] ?: ""
    }

    open fun setCoordinates(formId: String, coords: String) {
        if (prefs != null) {
            prefs.edit().putString("coord_$formId", coords).apply()
        } else {
            inMemoryCoords[formId] = coords
        }
    }

    open fun isMegaCaught(formId: String): Boolean {
        return prefs?.getBoolean("mega_$formId", false) ?: inMemoryMegaCaught.contains(formId)
    }

    open fun setMegaCaught(formId: String, caught: Boolean) {
        if (prefs != null) {
            prefs.edit().putBoolean("mega_$formId", caught).apply()
        } else {
            if (caught) inMemoryMegaCaught.add(formId) else inMemoryMegaCaught.remove(formId)
        }
    }

    open fun toggleMegaCaught(formId: String): Boolean {
        val newState = !isMegaCaught(formId)
        setMegaCaught(formId, newState)
        return newState
    }

    open fun getAllMegaCaughtIds(): Set<String> {
        val allMap = prefs?.all
        if (allMap != null) {
            // Strips the prefix, so "mega_6" becomes "6", the same id that isMegaCaught takes.
            return allMap.filter { it.key.startsWith("mega_") && it.value == true }.keys.map { it.removePrefix("mega_") }.toSet()
        }
        return inMemoryMegaCaught
    }
}
