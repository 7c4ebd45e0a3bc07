package com.example.pokemongotracker.ui.raids

import com.example.pokemongotracker.data.RaidBoss

// Click handler bound to a single raid boss.
internal class RaidsTabBossClick(
    private val onBossClick: (RaidBoss) -> Unit,
    private val boss: RaidBoss,
) : () -> Unit {
    /**
     * Passes the boss captured at construction, not whatever the index now holds.
     */
    override fun invoke() {
        onBossClick(boss)
    }
}
