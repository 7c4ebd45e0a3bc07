package com.example.pokemongotracker.data

import kotlinx.serialization.Serializable

/**
 * Only properties declared in the constructor are serialized; the computed getters below are
 * recalculated on each access and never written out.
 */
@Serializable
data class PokemonEntry(
    val id: String,
    val formId: String,
    val dexNr: Int,
    val generation: Int,
    val names: PokemonNames,
    val stats: PokemonStats? = null,
    val primaryType: PokemonType,
    val secondaryType: PokemonType? = null,
    val pokemonClass: String? = null,
    val assets: PokemonAssets? = null,
    val assetForms: List<AssetForm> = emptyList(),
    val evolutions: List<PokemonEvolution> = emptyList(),
    // Formas regionais (Alola, Galar, Hisui, Paldea)
    val regionForms: List<PokemonEntry> = emptyList(),
) {
    /**
     * The first element is always this entry itself, so the list is never empty; only one level of
     * regionForms is included, nested region forms are not flattened.
     */
    val allForms: List<PokemonEntry> get() = listOf(this) + regionForms

    /** Rótulo curto da região desta forma: "Alola", "Galar", "Hisui", "Paldea" ou "Padrão". */
    val regionLabel: String get() = when {
        "ALOLA"  in formId.uppercase() -> "Alola"
        "GALAR"  in formId.uppercase() -> "Galar"
        "HISUI"  in formId.uppercase() -> "Hisui"
        "PALDEA" in formId.uppercase() -> "Paldea"
        else -> "Padrão"
    }

    /**
     * Indica se o Pokémon já foi lançado, aplicando primeiro as sobrescritas.
     * A chave é o campo `id` ou `formId` (case-insensitive).
     */
    val isReleased: Boolean get() {
        // Unreleased overrides are checked before released ones, so a key present in both sets
        // always yields false. Each key is matched against both id and formId, so listing the base
        // id also hides every form sharing it.
        if (id.uppercase()     in UNRELEASED_OVERRIDES) return false
        if (formId.uppercase() in UNRELEASED_OVERRIDES) return false
        if (id.uppercase()     in RELEASED_OVERRIDES) return true
        if (formId.uppercase() in RELEASED_OVERRIDES) return true
        // Qualquer Pokémon com Mega conhecida conta como lançado.
        if (hasMega) return true
        // Caso contrário, basta existir alguma imagem normal ou shiny.
        if (assets?.image != null || assets?.shinyImage != null) return true
        // Reached only when no override matched, there is no Mega and the main assets have no
        // image; any single image on any asset form is enough to count as released.
        return assetForms.any { it.image != null || it.shinyImage != null }
    }

    // ── URLs de imagem com cadeia de fallback ──────────────────────────────────
    // 1ª tentativa: primeira imagem real do assets
    // 2ª tentativa: primeira imagem real das assetForms (ex: shadow, forma alternativa)
    // 3ª fallback: sprite oficial PokeAPI pelo dex number (garante sempre uma imagem)

    val imageUrl: String?
        get() = assets?.image ?: assetForms.firstOrNull { it.image != null }?.image

    /**
     * Shiny and normal images are resolved independently, so the shiny URL may come from a
     * different asset form than the normal one.
     */
    val shinyImageUrl: String?
        get() = assets?.shinyImage ?: assetForms.firstOrNull { it.shinyImage != null }?.shinyImage

    /**
     * Built only from dexNr, so every regional form with the same dex number falls back to the
     * same artwork; for dexNr 26 the path ends in "26.png".
     */
    val fallbackImageUrl: String
        get() = "https://raw.githubusercontent.com/PokeAPI/sprites/master/sprites/pokemon/other/official-artwork/$dexNr.png"

    /** Imagem normal com fallback para sprite oficial PokeAPI. Nunca nula. */
    val displayImageUrl: String get() = imageUrl ?: fallbackImageUrl

    /** Imagem shiny com fallback para sprite oficial normal. Nunca nula. */
    val displayShinyImageUrl: String get() = shinyImageUrl ?: fallbackImageUrl

    // ── Mega Evolution ─────────────────────────────────────────────────────────

    /** True se este Pokémon tem alguma Mega Evolução conhecida. */
    val hasMega: Boolean get() = dexNr in EXTRA_MEGA_DATA ||
        assetForms.any { it.form?.startsWith("MEGA") == true || it.form?.startsWith("PRIMAL") == true }

    /** Formas mega disponíveis — assetForms + fallback local. */
    val megaForms: List<AssetForm> get() =
        EXTRA_MEGA_DATA[dexNr].orEmpty() +
        assetForms.filter { it.form?.startsWith("MEGA") == true || it.form?.startsWith("PRIMAL") == true }

    /** URL do ícone da primeira Mega disponível. */
    val megaImageUrl: String? get() = megaForms.firstNotNullOfOrNull { it.image }

    /** URL do ícone shiny da primeira Mega disponível. */
    val megaShinyImageUrl: String? get() = megaForms.firstNotNullOfOrNull { it.shinyImage }

    /** True se alguma forma é Primal (Kyogre/Groudon) em vez de Mega Evolution. */
    val isPrimal: Boolean get() = assetForms.any { it.form?.startsWith("PRIMAL") == true }

    /** Energia necessária para o primeiro uso da mega Evolution na batalha. */
    val megaEnergyInitial: Int get() = when (dexNr) {
        // Dex numbers not listed here fall to 200. Mewtwo's X and Y forms share dex 150, so both
        // get the same cost.
        15  -> 100  // Beedrill Mega
        18  -> 100  // Pidgeot Mega
        150 -> 400  // Mewtwo (X + Y)
        310 -> 100  // Salamence Mega
        380 -> 300  // Latias Mega
        381 -> 300  // Latios Mega
        382 -> 400  // Kyogre Primal
        383 -> 400  // Groudon Primal
        384 -> 400  // Rayquaza Mega
        else -> 200
    }

    /** Energia necessária para cada ataque subsequente enquanto em mega form. */
    val megaEnergySubsequent: Int get() = when (dexNr) {
        // Dex numbers not listed here fall to 40; the listed cases pair with the initial costs
        // above, e.g. dex 380 costs 300 first and 60 after.
        15  -> 20   // Beedrill Mega (mais barato que o normal)
        18  -> 20   // Pidgeot Mega (mais barato que o normal)
        150 -> 80   // Mewtwo (X + Y)
        310 -> 20   // Salamence Mega (mais barato que o normal)
        380 -> 60   // Latias Mega
        381 -> 60   // Latios Mega
        382, 383 -> 80   // Kyogre/Groudon Primal
        384 -> 80   // Rayquaza Mega
        else -> 40
    }

    /**
     * Keys in both override sets must be uppercase, because lookups compare against id.uppercase()
     * and formId.uppercase(); a lowercase key would never match.
     */
    companion object {
        /**
         * Pokémon/formas que DEVEM aparecer no catálogo apesar de a API principal não os ter anotado.
         * Chaves em UPPERCASE (comparação é feita em .uppercase() no código).
         */
        val RELEASED_OVERRIDES = setOf(
            "FLAMIGO",
            "ENAMORUS",
            "ENAMORUS_THERIAN",
            "BLIPBUG", "DOTTLER", "ORBEETLE",
            "MIMIKYU",
            "SILICOBRA", "SANDACONDA",
            "ORTHWORM",
            "FLITTLE", "ESPATHRA",
            "ZERAORA",
            "SQUAWKABILLY",
            "CRAMORANT",
            "ARROKUDA", "BARRASKEWDA",
            "KUBFU", "URSHIFU", "URSHIFU_RAPID_STRIKE", "URSHIFU_SINGLE_STRIKE",
            "MASCHIFF", "MABOSSTIFF",
        )

        /**
         * Pokémon/formas que ainda NÃO são considerados lançados, tenham ou não imagens.
         * Chaves em UPPERCASE.
         */
        val UNRELEASED_OVERRIDES = setOf(
            "ARCEUS",
            "PHIONE",
            "MANAPHY",
            "GLASTRIER",
            "SPECTRIER",
            "CALYREX"
        )

        // Fallback de megas com ícones no LeekDuck.
        // Chave: dexNumber nacional. Valor: lista de AssetForm com form no formato LeekDuck ("MEGA", "MEGA_X", etc.).
        val EXTRA_MEGA_DATA: Map<Int, List<AssetForm>> = mapOf(
            26  to listOf(
                AssetForm("MEGA_X",
                    image = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm26.fMEGA_X.icon.png",
                    shinyImage = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm26.fMEGA_X.s.icon.png"),
                AssetForm("MEGA_Y",
                    image = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm26.fMEGA_Y.icon.png",
                    shinyImage = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm26.fMEGA_Y.s.icon.png"),
            ),
            71  to listOf(AssetForm("MEGA",
                image = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm71.fMEGA.icon.png",
                shinyImage = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm71.fMEGA.s.icon.png")),
            121 to listOf(AssetForm("MEGA",
                image = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm121.fMEGA.icon.png",
                shinyImage = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm121.fMEGA.s.icon.png")),
            149 to listOf(AssetForm("MEGA",
                image = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm149.fMEGA.icon.png",
                shinyImage = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm149.fMEGA.s.icon.png")),
            150 to listOf(
                AssetForm("MEGA_X",
                    image = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm150.fMEGA_X.icon.png",
                    shinyImage = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm150.fMEGA_X.s.icon.png"),
                AssetForm("MEGA_Y",
                    image = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm150.fMEGA_Y.icon.png",
                    shinyImage = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm150.fMEGA_Y.s.icon.png"),
            ),
            227 to listOf(AssetForm("MEGA",
                image = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm227.fMEGA.icon.png",
                shinyImage = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm227.fMEGA.s.icon.png")),
            398 to listOf(AssetForm("MEGA",
                image = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm398.fMEGA.icon.png",
                shinyImage = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm398.fMEGA.s.icon.png")),
            652 to listOf(AssetForm("MEGA",
                image = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm652.fMEGA.icon.png",
                shinyImage = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm652.fMEGA.s.icon.png")),
            655 to listOf(AssetForm("MEGA",
                image = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm655.fMEGA.icon.png",
                shinyImage = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm655.fMEGA.s.icon.png")),
            658 to listOf(AssetForm("MEGA",
                image = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm658.fMEGA.icon.png",
                shinyImage = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm658.fMEGA.s.icon.png")),
            687 to listOf(AssetForm("MEGA",
                image = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm687.fMEGA.icon.png",
                shinyImage = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm687.fMEGA.s.icon.png")),
            870 to listOf(AssetForm("MEGA",
                image = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm870.fMEGA.icon.png",
                shinyImage = "https://cdn.leekduck.com/assets/img/pokemon_icons/pm870.fMEGA.s.icon.png")),
        )
    }
}
