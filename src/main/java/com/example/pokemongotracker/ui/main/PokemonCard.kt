/*
 * Renders one Pokémon as a stateless grid card. Its colours, opacity and status labels all come
 * from the entry and the caught and mega flags passed in. The card keeps no state of its own, so a
 * tap only shows up once the caller passes a new isCaught after onToggleCaught runs.
 */
package com.example.pokemongotracker.ui.main

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.pokemongotracker.data.PokemonEntry

/**
 * One grid cell: a tap toggles caught (or mega caught on the mega page), a long press opens the
 * details. The coloured disc stands in for the sprite: green when caught, grey otherwise.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PokemonCard(
    entry: PokemonEntry,
    isCaught: Boolean,
    isMegaCaught: Boolean,
    isMegaPage: Boolean,
    onToggleCaught: () -> Unit,
    onLongPress: () -> Unit,
) {
    // One accent colour drives both the border and the disc, so the two always switch together
    // when isCaught flips.
    val accent = if (isCaught) Color(0xFF43A047) else Color(0xFF424242)
    // Unreleased entries are drawn at half opacity, but the click handlers stay attached, so they
    // can still be toggled and long-pressed.
    Card(
        modifier = Modifier
            .padding(3.dp)
            .alpha(if (entry.isReleased) 1f else 0.5f)
            .combinedClickable(onClick = onToggleCaught, onLongClick = onLongPress),
        colors = CardDefaults.cardColors(containerColor = if (isCaught) Color(0xFF1B3A1F) else Color(0xFF1E1E1E)),
        border = BorderStroke(1.dp, accent)
    ) {
        Column(Modifier.fillMaxWidth().padding(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // The number is zero-padded to three digits but never cut: dexNr 25 gives "#025", and
            // 1000 gives "#1000".
            Text("#%03d".format(entry.dexNr), color = Color.Gray, fontSize = 10.sp)
            Box(Modifier.size(36.dp).background(accent, CircleShape), contentAlignment = Alignment.Center) {
                // Only the first character of the English name goes in the disc, and an empty name
                // leaves the disc blank.
                Text(entry.names.english.take(1), color = Color.White, fontWeight = FontWeight.Bold)
            }
            // On the mega page the name gets a prefix, so "Charizard" shows as "Mega Charizard".
            // It stays on one line and ends in an ellipsis if too long.
            Text(
                (if (isMegaPage) "Mega " else "") + entry.names.english,
                color = Color.White, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis
            )
            Text(
                when {
                    // Unreleased is checked first, so a caught but unreleased entry still shows
                    // the lock label. The text colour below depends on isCaught alone.
                    !entry.isReleased -> "🔒 Não lançado"
                    isCaught -> "✅ Capturado"
                    else -> "Faltando"
                },
                color = if (isCaught) Color(0xFF81C784) else Color.Gray, fontSize = 10.sp
            )
            // The mega badge shows only on the regular page, and only for entries that have a mega
            // form.
            if (!isMegaPage && entry.hasMega) {
                Text(if (isMegaCaught) "Mega ✅" else "Mega", color = Color(0xFFCE93D8), fontSize = 9.sp)
            }
        }
    }
}
