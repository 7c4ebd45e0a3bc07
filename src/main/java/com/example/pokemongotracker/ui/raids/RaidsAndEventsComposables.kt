/*
 * Holds fixed UI pieces for the raids and events screen as lambda values that callers pass into
 * slot parameters of lists, buttons, sheets and dialogs. Each val is created once, when the object
 * is first used, so every caller gets the same lambda instance. The receiver type decides where a
 * lambda fits: RowScope ones go into button content, LazyItemScope ones into lazy list items, and
 * plain ones into title, icon or drag handle slots. No lambda takes input, so texts and colors can
 * only be changed here.
 */
package com.example.pokemongotracker.ui.raids

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Composable lambdas without captured state, shared by the raids and events screen.
 */
object RaidsAndEventsComposables {
    internal val screenTitle: @Composable () -> Unit = {
        Text(
            text = "Reides & Eventos \u2694\ufe0f\ud83d\udcc5",
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            color = Color.White
        )
    }

    internal val refreshIcon: @Composable () -> Unit = {
        Text("\ud83d\udd04", fontSize = 16.sp)
    }

    /**
     * The RowScope receiver matches the content slot of Material3 buttons, which lay out their
     * children in a row.
     */
    internal val retryLabel: @Composable RowScope.() -> Unit = {
        Text("Tentar Novamente", color = Color.White)
    }

    /**
     * Identical to eventSheetDragHandle but kept as its own value, so restyling one sheet's handle
     * leaves the other unchanged.
     */
    internal val bossSheetDragHandle: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle(color = Color.Gray)
    }

    internal val eventSheetDragHandle: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle(color = Color.Gray)
    }

    /**
     * Adds a 16 dp gap after the raid list; eventsBottomSpacer draws the same gap for the events
     * list and can be changed on its own.
     */
    internal val raidsBottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.height(16.dp)
        )
    }

    /**
     * The full-width Box with 32 dp padding centers the gray empty-list message horizontally.
     */
    internal val noEventsMessage: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(32.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "Nenhum evento registrado no momento.",
                color = Color.Gray
            )
        }
    }

    internal val eventsBottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.height(16.dp)
        )
    }

    /**
     * Light blue text at 13 sp, smaller than the 18 sp titles, so the link reads as a secondary
     * action.
     */
    internal val fullArticleLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "\uD83C\uDF10 Ver Artigo Completo no LeekDuck \u2197",
            color = Color(0xFF64B5F6),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Puts an icon and the title side by side, centered vertically, with 8 dp between them; the
     * icon is 20 sp and the text is 18 sp.
     */
    internal val reminderDialogTitle: @Composable () -> Unit = {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = "\uD83D\uDD14", fontSize = 20.sp)
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "Lembrete de Evento",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

    internal val saveReminderLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Salvar Lembrete",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Light red sets the action that turns a reminder off apart from the white save label.
     */
    internal val disableReminderLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Desativar",
            color = Color(0xFFFF8A80)
        )
    }

    internal val closeLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Fechar",
            color = Color.Gray
        )
    }
}
