/*
 * Data class equality compares all four fields, including both colours and the icon.
 */
package br.com.syvitra

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class VisualSituacaoDetalhe(
    val texto: String,
    val cor: Color,
    val fundo: Color,
    val icone: ImageVector
)
