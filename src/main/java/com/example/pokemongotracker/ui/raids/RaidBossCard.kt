/*
 * Draws one clickable card for a raid boss. The card shows the boss name, with a sparkle added
 * when it can be shiny, its types turned into labels by typeLabel, and a combat power range when
 * one is known. typeLabel strips an optional POKEMON_TYPE_ prefix and capitalises only the first
 * letter.
 */
package com.example.pokemongotracker.ui.raids

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.pokemongotracker.data.RaidBoss

@Composable
fun RaidBossCard(boss: RaidBoss, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1E1E1E))
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    boss.name + if (boss.canBeShiny) " ✨" else "",
                    color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold
                )
                // Each type name passes through typeLabel and the results are joined with " / ".
                // For example, FIRE and FLYING become "Fire / Flying".
                Text(boss.types.joinToString(" / ") { typeLabel(it.name) }, color = Color.Gray, fontSize = 12.sp)
            }
            // The CP range appears only when combatPower and its normal range are both non-null.
            // Otherwise the row holds only the name column.
            boss.combatPower?.normal?.let {
                Text("PC ${it.min}–${it.max}", color = Color(0xFFFFB300), fontSize = 12.sp)
            }
        }
    }
}

/** "fire" or "POKEMON_TYPE_FIRE" becomes "Fire". */
internal fun typeLabel(type: String): String =
    type.uppercase().removePrefix("POKEMON_TYPE_").lowercase().replaceFirstChar { it.uppercase() }
