/*
 * Works out a defender's weaknesses and resistances from its one or two types. A chart keyed by
 * defending type gives the multiplier each attacking type deals, with 1.0 when absent.
 * calculateMatchups looks up both types, multiplies the two factors for every attacking type and
 * sorts each into weakness, resistance or super-resistance by fixed thresholds. It returns the
 * result as a TypeMatchupResult and keeps no mutable state.
 */
package com.example.pokemongotracker.ui.main

// Type effectiveness logic for Pokémon GO defense
object PokemonTypeEffectiveness {
    // Multipliers
    private const val SE = 1.6f
    /**
     * Resistance factor: one alone (0.625) lands in the resistance band of calculateMatchups, and
     * two together (0.390625) fall below 0.5 and count as super-resistance.
     */
    private const val NVE = 0.625f
    /**
     * Immunity factor: alone it is below 0.5, so it counts as super-resistance, and paired with a
     * 1.6 from the other type it gives 0.624, a plain resistance.
     */
    private const val IMM = 0.39f
    // Defense chart: defending type -> attacking type -> multiplier
    private val defenseChart: Map<String, Map<String, Float>> = mapOf(
        "NORMAL" to mapOf(
            "FIGHTING" to SE,
            "GHOST" to IMM
        ),
        "FIRE" to mapOf(
            "WATER" to SE,
            "GROUND" to SE,
            "ROCK" to SE,
            "FIRE" to NVE,
            "GRASS" to NVE,
            "ICE" to NVE,
            "BUG" to NVE,
            "STEEL" to NVE,
            "FAIRY" to NVE
        ),
        "WATER" to mapOf(
            "ELECTRIC" to SE,
            "GRASS" to SE,
            "FIRE" to NVE,
            "WATER" to NVE,
            "ICE" to NVE,
            "STEEL" to NVE
        ),
        "GRASS" to mapOf(
            "FIRE" to SE,
            "ICE" to SE,
            "POISON" to SE,
            "FLYING" to SE,
            "BUG" to SE,
            "WATER" to NVE,
            "ELECTRIC" to NVE,
            "GRASS" to NVE,
            "GROUND" to NVE
        ),
        "ELECTRIC" to mapOf(
            "GROUND" to SE,
            "ELECTRIC" to NVE,
            "FLYING" to NVE,
            "STEEL" to NVE
        ),
        "ICE" to mapOf(
            "FIRE" to SE,
            "FIGHTING" to SE,
            "ROCK" to SE,
            "STEEL" to SE,
            "ICE" to NVE
        ),
        "FIGHTING" to mapOf(
            "FLYING" to SE,
            "PSYCHIC" to SE,
            "FAIRY" to SE,
            "BUG" to NVE,
            "ROCK" to NVE,
            "DARK" to NVE
        ),
        "POISON" to mapOf(
            "GROUND" to SE,
            "PSYCHIC" to SE,
            "GRASS" to NVE,
            "FIGHTING" to NVE,
            "POISON" to NVE,
            "BUG" to NVE,
            "FAIRY" to NVE
        ),
        "GROUND" to mapOf(
            "WATER" to SE,
            "GRASS" to SE,
            "ICE" to SE,
            "POISON" to NVE,
            "ROCK" to NVE,
            "ELECTRIC" to IMM
        ),
        "FLYING" to mapOf(
            "ELECTRIC" to SE,
            "ICE" to SE,
            "ROCK" to SE,
            "GRASS" to NVE,
            "FIGHTING" to NVE,
            "BUG" to NVE,
            "GROUND" to IMM
        ),
        "PSYCHIC" to mapOf(
            "BUG" to SE,
            "GHOST" to SE,
            "DARK" to SE,
            "FIGHTING" to NVE,
            "PSYCHIC" to NVE
        ),
        "BUG" to mapOf(
            "FIRE" to SE,
            "FLYING" to SE,
            "ROCK" to SE,
            "GRASS" to NVE,
            "FIGHTING" to NVE,
            "GROUND" to NVE
        ),
        "ROCK" to mapOf(
            "WATER" to SE,
            "GRASS" to SE,
            "FIGHTING" to SE,
            "GROUND" to SE,
            "STEEL" to SE,
            "NORMAL" to NVE,
            "FIRE" to NVE,
            "POISON" to NVE,
            "FLYING" to NVE
        ),
        "GHOST" to mapOf(
            "GHOST" to SE,
            "DARK" to SE,
            "POISON" to NVE,
            "BUG" to NVE,
            "NORMAL" to IMM,
            "FIGHTING" to IMM
        ),
        "DRAGON" to mapOf(
            "ICE" to SE,
            "DRAGON" to SE,
            "FAIRY" to SE,
            "FIRE" to NVE,
            "WATER" to NVE,
            "GRASS" to NVE,
            "ELECTRIC" to NVE
        ),
        "DARK" to mapOf(
            "FIGHTING" to SE,
            "BUG" to SE,
            "FAIRY" to SE,
            "GHOST" to NVE,
            "DARK" to NVE,
            "PSYCHIC" to IMM
        ),
        "STEEL" to mapOf(
            "FIRE" to SE,
            "FIGHTING" to SE,
            "GROUND" to SE,
            "NORMAL" to NVE,
            "GRASS" to NVE,
            "ICE" to NVE,
            "FLYING" to NVE,
            "PSYCHIC" to NVE,
            "BUG" to NVE,
            "ROCK" to NVE,
            "DRAGON" to NVE,
            "STEEL" to NVE,
            "FAIRY" to NVE,
            "POISON" to IMM
        ),
        "FAIRY" to mapOf(
            "POISON" to SE,
            "STEEL" to SE,
            "FIGHTING" to NVE,
            "BUG" to NVE,
            "DARK" to NVE,
            "DRAGON" to IMM
        )
    )

    /**
     * Attacking types scanned by calculateMatchups, in this order, so each result list keeps this
     * order; a type missing here is never reported even if the chart lists it.
     */
    private val ALL_TYPES = listOf(
        "NORMAL", "FIRE", "WATER", "GRASS", "ELECTRIC", "ICE", "FIGHTING", "POISON",
        "GROUND", "FLYING", "PSYCHIC", "BUG", "ROCK", "GHOST", "DRAGON", "DARK", "STEEL", "FAIRY"
    )

    /**
     * Accepts type names with or without the POKEMON_TYPE_ prefix; an unknown name maps to an
     * empty chart, so it adds nothing and can leave all three lists empty.
     */
    fun calculateMatchups(primaryType: String, secondaryType: String?): TypeMatchupResult {
        // Strip prefix
        val p1 = primaryType.replace("POKEMON_TYPE_", "").uppercase()
        // A null secondary stays null, marking a single-type defender.
        val p2 = secondaryType?.replace("POKEMON_TYPE_", "")?.uppercase()

        val t1 = defenseChart[p1] ?: emptyMap()
        // A secondary equal to the primary is ignored so the same chart is not applied twice, e.g.
        // FIRE/FIRE is treated as plain FIRE.
        val t2 = if (p2 != null && p2 != p1) defenseChart[p2] ?: emptyMap() else emptyMap()

        val weaknesses = mutableListOf<String>()
        val resistances = mutableListOf<String>()
        val superResistances = mutableListOf<String>()

        for (attackType in ALL_TYPES) {
            val m1 = t1[attackType] ?: 1.0f
            // Types absent from a chart are neutral at 1.0, and the repeated same-type check keeps
            // m2 at 1.0 whenever the secondary was skipped.
            val m2 = if (p2 != null && p2 != p1) t2[attackType] ?: 1.0f else 1.0f

            // Dual-type factors multiply, e.g. WATER/GROUND against GRASS gives 1.6 × 1.6 = 2.56,
            // a weakness.
            val totalMultiplier = m1 * m2

            // Bands are: above 1.2 weak, below 0.5 super-resistant, 0.5 up to below 0.8 resistant,
            // anything else (such as 1.6 × 0.625 = 1.0) neutral and unlisted; the 0.5 check must
            // precede the 0.8 one or super-resistances would fall into resistances.
            if (totalMultiplier > 1.2f) {
                weaknesses.add(attackType)
            } else if (totalMultiplier < 0.5f) {
                superResistances.add(attackType)
            } else if (totalMultiplier < 0.8f) {
                resistances.add(attackType)
            }
        }

        return TypeMatchupResult(weaknesses, resistances, superResistances)
    }
}
