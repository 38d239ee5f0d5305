/*
 * Pairs a text label with two Compose colours and a vector icon, immutably.
 */
package br.com.syvitra

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class VisualStatusExtracao(
    val texto: String,
    val cor: Color,
    val fundo: Color,
    val icone: ImageVector
)
