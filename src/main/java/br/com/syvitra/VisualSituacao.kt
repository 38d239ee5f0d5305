/*
 * Bundles a text label, two Compose colours and a vector icon as one value.
 */
package br.com.syvitra

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class VisualSituacao(
    val texto: String,
    val cor: Color,
    val fundo: Color,
    val icone: ImageVector
)
