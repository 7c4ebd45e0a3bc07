/*
 * Holds the main screen's fixed Portuguese text, emoji icons and instructions as top-level
 * composable lambdas that take no arguments and read no state. Lambdas with a RowScope receiver
 * fit row-based slots such as Material3 button content, the ColumnScope one fits column-based
 * slots such as card content, and the plain ones fit title, text, icon, placeholder or handle
 * slots. Because they are top-level vals, each lambda is created once, and the same instance is
 * passed on every recomposition. Wording and styling for these labels change here in one place.
 */
package com.example.pokemongotracker.ui.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Keeps the standard BottomSheetDefaults handle shape and overrides only its color, to gray.
 */
val dragHandle: @Composable () -> Unit = {
    BottomSheetDefaults.DragHandle(color = Color.Gray)
}

/**
 * The emoji is drawn as Text rather than an Icon, so its size comes from fontSize in sp and
 * follows the user's font scale.
 */
val gearIcon: @Composable () -> Unit = {
    Text("⚙️", fontSize = 16.sp)
}

/**
 * maxLines = 1 with Ellipsis stops a long hint from wrapping, so the field's height does not grow
 * on narrow widths.
 */
val searchPlaceholder: @Composable () -> Unit = {
    Text("Buscar por nome ou número...", color = Color.Gray, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
}

val searchIcon: @Composable () -> Unit = {
    Text("🔍", fontSize = 14.sp)
}

val clearIcon: @Composable () -> Unit = {
    Text("❌", color = Color.Gray, fontSize = 12.sp)
}

val allGensLabel: @Composable () -> Unit = {
    Text("Todas Gens", fontSize = 12.sp)
}

/**
 * The lambda has a ColumnScope receiver but nests its own Column. The inner Column holds the 16.dp
 * padding and start alignment, and the outer scope only places this single child.
 */
val cardContent: @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text("Previsão de Lançamento no Pokémon GO 📅", color = Color(0xFFFFD700), fontSize = 13.sp, fontWeight = FontWeight.Bold)
        // Adds a fixed 6.dp gap between the heading and the paragraph.
        Spacer(Modifier.height(6.dp))
        // lineHeight 16.sp over a 12.sp font leaves 4.sp of leading, so each line of this long
        // paragraph is 4/3 of the font size.
        Text(
            "Este Pokémon ainda não foi liberado oficialmente pela Niantic no jogo. Os lançamentos costumam ocorrer gradualmente através de eventos temáticos, eventos de temporada ou Dias Comunitários. Atualmente não há uma data oficial confirmada para a sua estreia.",
            color = Color.LightGray, fontSize = 12.sp, lineHeight = 16.sp
        )
    }
}

val exportButtonLabel: @Composable RowScope.() -> Unit = {
    Text("📤 Exportar", fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
}

val importButtonLabel: @Composable RowScope.() -> Unit = {
    Text("📥 Importar", fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
}

val confirmLabel: @Composable RowScope.() -> Unit = {
    Text("Confirmar")
}

val cancelLabel: @Composable RowScope.() -> Unit = {
    Text("Cancelar", color = Color.Gray)
}

val settingsTitle: @Composable () -> Unit = {
    Text("Configurações & Ferramentas ⚙️", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
}

val floatingScannerButtonLabel: @Composable RowScope.() -> Unit = {
    Text("📸 Scanner Flutuante de Tela", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
}

val exportBackupLabel: @Composable RowScope.() -> Unit = {
    Text("📤 Exportar Backup (.txt)", fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
}

val importBackupLabel: @Composable RowScope.() -> Unit = {
    Text("📥 Importar Backup (.txt)", fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
}

val clearAllLabel: @Composable RowScope.() -> Unit = {
    Text("🗑️ Limpar Todos os Registros (Zerar)", fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
}

/**
 * Same text and color as cancelLabel, but kept as a separate value, so restyling one dialog's
 * cancel button does not change the others.
 */
val cancelResetLabel: @Composable RowScope.() -> Unit = {
    Text("Cancelar", color = Color.Gray)
}

/**
 * No fontSize is set, so the size comes from the text style of the surrounding slot.
 */
val resetTitle: @Composable () -> Unit = {
    Text("Zerar Pokédex?", color = Color.White, fontWeight = FontWeight.Bold)
}

val resetMessage: @Composable () -> Unit = {
    Text("Deseja realmente limpar todos os registros salvos? Isso permitirá fazer uma nova leitura do zero com o scanner.", color = Color.LightGray)
}

val confirmResetLabel: @Composable RowScope.() -> Unit = {
    Text("Sim, Limpar Tudo", color = Color.White)
}

val closeLabel: @Composable RowScope.() -> Unit = {
    Text("Fechar", color = Color.Gray)
}

val scannerTitle: @Composable () -> Unit = {
    Text("Pokédex Scanner Flutuante 📸", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
}

val startBubbleLabel: @Composable RowScope.() -> Unit = {
    Text("Iniciar Balão 🚀", color = Color.White, fontWeight = FontWeight.Bold)
}

/**
 * This is a third identical "Cancelar" label, kept separate like cancelResetLabel.
 */
val cancelBubbleLabel: @Composable RowScope.() -> Unit = {
    Text("Cancelar", color = Color.Gray)
}

val scannerInstructions: @Composable () -> Unit = {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        Text("Sincronize automaticamente seus Pokémons direto do jogo oficial:", color = Color.LightGray, fontSize = 13.sp)
        // The six steps are joined with "\n" into one Text, so they wrap as a single block.
        // lineHeight 18.sp over 12.sp gives 1.5 line spacing.
        Text(
            "1. Toque em 'Iniciar Balão' e autorize a sobreposição e a captura de tela.\n" +
            "2. O aplicativo criará um balão na lateral da tela e minimizará.\n" +
            "3. Abra o Pokémon GO e vá para a tela da Pokédex.\n" +
            "4. Toque no balão flutuante para começar a escanear (ele ficará verde 🟢).\n" +
            "5. Role a tela da Pokédex devagar até o final.\n" +
            "6. Todos os Pokémons capturados serão gravados automaticamente!",
            color = Color(0xFFE0E0E0), fontSize = 12.sp, lineHeight = 18.sp
        )
    }
}
