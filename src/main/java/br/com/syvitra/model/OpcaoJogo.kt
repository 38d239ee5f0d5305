/*
 * One game option: code, title, icon and its tiposJogoId values.
 */
package br.com.syvitra.model

import androidx.compose.ui.graphics.vector.ImageVector

data class OpcaoJogo(
    val codigo: String,
    val titulo: String,
    val icone: ImageVector,
    val tiposJogoId: List<Int>
)
