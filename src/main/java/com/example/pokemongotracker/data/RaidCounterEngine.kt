/*
 * Ranks attacking types, and then individual Pokémon, against a raid boss described by one or more
 * type names. calculateWeaknesses multiplies each attacking type's multipliers across the boss's
 * defending types and keeps only products above 1. findTopCounters calls it, maps each type to its
 * multiplier, and scores eligible Pokémon by attack times the best multiplier among their own
 * types, plus fixed bonuses. Both methods only read the two private tables, so they can be called
 * in any order.
 */
package com.example.pokemongotracker.data

object RaidCounterEngine {

    // Keyed by defending type; inner map gives the damage multiplier for each attacking type.
    private val TYPE_CHART: Map<String, Map<String, Float>> = mapOf(
        "NORMAL"   to mapOf("FIGHTING" to 1.6f, "GHOST" to 0.39f),
        "FIRE"     to mapOf("WATER" to 1.6f, "GROUND" to 1.6f, "ROCK" to 1.6f,
            "FIRE" to 0.625f, "GRASS" to 0.625f, "ICE" to 0.625f, "BUG" to 0.625f, "STEEL" to 0.625f, "FAIRY" to 0.625f),
        "WATER"    to mapOf("ELECTRIC" to 1.6f, "GRASS" to 1.6f,
            "FIRE" to 0.625f, "WATER" to 0.625f, "ICE" to 0.625f, "STEEL" to 0.625f),
        "ELECTRIC" to mapOf("GROUND" to 1.6f,
            "ELECTRIC" to 0.625f, "FLYING" to 0.625f, "STEEL" to 0.625f),
        "GRASS"    to mapOf("FIRE" to 1.6f, "ICE" to 1.6f, "POISON" to 1.6f, "FLYING" to 1.6f, "BUG" to 1.6f,
            "WATER" to 0.625f, "ELECTRIC" to 0.625f, "GRASS" to 0.625f, "GROUND" to 0.625f),
        "ICE"      to mapOf("FIRE" to 1.6f, "FIGHTING" to 1.6f, "ROCK" to 1.6f, "STEEL" to 1.6f,
            "ICE" to 0.625f),
        "FIGHTING" to mapOf("FLYING" to 1.6f, "PSYCHIC" to 1.6f, "FAIRY" to 1.6f,
            "BUG" to 0.625f, "ROCK" to 0.625f, "DARK" to 0.625f),
        "POISON"   to mapOf("GROUND" to 1.6f, "PSYCHIC" to 1.6f,
            "GRASS" to 0.625f, "FIGHTING" to 0.625f, "POISON" to 0.625f, "BUG" to 0.625f, "FAIRY" to 0.625f),
        "GROUND"   to mapOf("WATER" to 1.6f, "GRASS" to 1.6f, "ICE" to 1.6f,
            "ELECTRIC" to 0.39f, "POISON" to 0.625f, "ROCK" to 0.625f),
        "FLYING"   to mapOf("ELECTRIC" to 1.6f, "ICE" to 1.6f, "ROCK" to 1.6f,
            "GROUND" to 0.39f, "GRASS" to 0.625f, "FIGHTING" to 0.625f, "BUG" to 0.625f),
        "PSYCHIC"  to mapOf("BUG" to 1.6f, "GHOST" to 1.6f, "DARK" to 1.6f,
            "FIGHTING" to 0.625f, "PSYCHIC" to 0.625f),
        "BUG"      to mapOf("FIRE" to 1.6f, "FLYING" to 1.6f, "ROCK" to 1.6f,
            "GRASS" to 0.625f, "FIGHTING" to 0.625f, "GROUND" to 0.625f),
        "ROCK"     to mapOf("WATER" to 1.6f, "GRASS" to 1.6f, "FIGHTING" to 1.6f, "GROUND" to 1.6f, "STEEL" to 1.6f,
            "NORMAL" to 0.625f, "FIRE" to 0.625f, "POISON" to 0.625f, "FLYING" to 0.625f),
        "GHOST"    to mapOf("GHOST" to 1.6f, "DARK" to 1.6f,
            "NORMAL" to 0.39f, "FIGHTING" to 0.39f, "POISON" to 0.625f, "BUG" to 0.625f),
        "DRAGON"   to mapOf("ICE" to 1.6f, "DRAGON" to 1.6f, "FAIRY" to 1.6f,
            "FIRE" to 0.625f, "WATER" to 0.625f, "ELECTRIC" to 0.625f, "GRASS" to 0.625f),
        "STEEL"    to mapOf("FIRE" to 1.6f, "FIGHTING" to 1.6f, "GROUND" to 1.6f,
            "POISON" to 0.39f, "NORMAL" to 0.625f, "GRASS" to 0.625f, "ICE" to 0.625f, "FLYING" to 0.625f,
            "PSYCHIC" to 0.625f, "BUG" to 0.625f, "ROCK" to 0.625f, "DRAGON" to 0.625f, "STEEL" to 0.625f, "FAIRY" to 0.625f),
        "DARK"     to mapOf("FIGHTING" to 1.6f, "BUG" to 1.6f, "FAIRY" to 1.6f,
            "PSYCHIC" to 0.39f, "GHOST" to 0.625f, "DARK" to 0.625f),
        "FAIRY"    to mapOf("POISON" to 1.6f, "STEEL" to 1.6f,
            "DRAGON" to 0.39f, "FIGHTING" to 0.625f, "BUG" to 0.625f, "DARK" to 0.625f)
    )

    /**
     * Order in which attacking types are tried; weaknesses with equal multipliers keep this order,
     * since sortedByDescending is stable.
     */
    private val ALL_TYPES = listOf(
        "NORMAL", "FIRE", "WATER", "ELECTRIC", "GRASS", "ICE",
        "FIGHTING", "POISON", "GROUND", "FLYING", "PSYCHIC", "BUG",
        "ROCK", "GHOST", "DRAGON", "STEEL", "DARK", "FAIRY"
    )

    fun calculateWeaknesses(bossTypes: List<String>): List<TypeWeakness> {
        // Normalises names like "POKEMON_TYPE_grass" to "GRASS" so they match the chart keys;
        // names that still don't match are skipped below.
        val clean = bossTypes.map { it.uppercase().replace("POKEMON_TYPE_", "").trim() }
        return ALL_TYPES.mapNotNull { attackType ->
            var mult = 1f
            for (defType in clean) {
                // A defending type missing from the chart counts as a neutral 1, so an empty or
                // all-unknown list yields no weaknesses.
                val row = TYPE_CHART[defType] ?: continue
                // A missing attack entry means neutral damage. For a GRASS and FLYING boss, ICE
                // gives 1.6 × 1.6 = 2.56 and ROCK gives 1 × 1.6 = 1.6.
                mult *= row[attackType] ?: 1f
            }
            // Only super-effective products are returned; neutral and resisted types are dropped.
            if (mult > 1f) TypeWeakness(attackType, mult) else null
        }.sortedByDescending { it.multiplier }
    }

    fun findTopCounters(
        bossTypes: List<String>,
        allPokemon: List<PokemonEntry>,
        limit: Int = 8
    ): List<RaidCounterPokemon> {
        val weaknesses = calculateWeaknesses(bossTypes)
        // With no weaknesses, no Pokémon can reach a multiplier above 1, so the scan is skipped.
        if (weaknesses.isEmpty() || allPokemon.isEmpty()) return emptyList()
        // Holds only multipliers above 1, so a type not found here falls back to 1 below.
        val weaknessMap = weaknesses.associate { it.typeName to it.multiplier }

        // Only released entries with attack of at least 190 qualify, and missing stats count as 0.
        // Sorting before distinctBy keeps the highest-scoring entry for each dex number, then the
        // result is cut to limit.
        return allPokemon
            .filter { it.isReleased && (it.stats?.attack ?: 0) >= 190 }
            .mapNotNull { mon ->
                val primary = mon.primaryType.cleanName.uppercase()
                val secondary = mon.secondaryType?.cleanName?.uppercase()
                val mp = weaknessMap[primary] ?: 1f
                val ms = secondary?.let { weaknessMap[it] } ?: 1f
                // A Pokémon is rated by whichever of its types the boss is weaker to.
                val mult = maxOf(mp, ms)
                if (mult <= 1f) return@mapNotNull null
                // On a tie, the primary type is reported.
                val eff = if (mp >= ms) primary else (secondary ?: primary)
                // Example: attack 250 with multiplier 2.56, a mega form and a non-null class
                // scores 640 + 30 + 20 = 690.
                val score = (mon.stats?.attack ?: 0) * mult +
                        (if (mon.hasMega) 30f else 0f) +
                        (if (mon.pokemonClass != null) 20f else 0f)
                RaidCounterPokemon(mon, eff, mult, score)
            }
            .sortedByDescending { it.score }
            .distinctBy { it.pokemon.dexNr }
            .take(limit)
    }
}
