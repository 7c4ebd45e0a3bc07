/*
 * Renders one raid boss card for a lazy list row, looking the boss up by its index and passing the
 * given click handler along with that boss.
 */
package com.example.pokemongotracker.ui.raids

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.pokemongotracker.data.RaidBoss

class RaidsTabItemContent(
    private val items: List<RaidBoss>,
    private val onBossClick: (RaidBoss) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items, or this lookup throws.
        val boss = items[index]
        RaidBossCard(
            boss = boss,
            onClick = RaidsTabBossClick(onBossClick, boss)
        )
    }
}
