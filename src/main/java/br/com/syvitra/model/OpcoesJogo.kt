/*
 * Fixed catalog of eight game options, each pairing a short code and a title with a Material icon
 * and its tiposJogoId values. List order is the order in which the options are declared.
 */
package br.com.syvitra.model

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.Filter2
import androidx.compose.material.icons.filled.Filter3
import androidx.compose.material.icons.filled.Groups3
import androidx.compose.material.icons.filled.Hub
import androidx.compose.material.icons.filled.Numbers
import androidx.compose.material.icons.filled.Pets
import androidx.compose.material.icons.filled.Pin

object OpcoesJogo {
    /**
     * Each ID from 1 to 14 appears in exactly one entry, so an ID maps back to a single option.
     * Milhar, Centena and Terno Grupo hold three IDs each.
     */
    val lista = listOf(
        OpcaoJogo("M", "Milhar", Icons.Default.ConfirmationNumber, listOf(1, 2, 3)),
        OpcaoJogo("C", "Centena", Icons.Default.Pin, listOf(4, 5, 6)),
        OpcaoJogo("D", "Dezena", Icons.Default.Numbers, listOf(7)),
        OpcaoJogo("DD", "Duque Dezena", Icons.Default.Filter2, listOf(8)),
        OpcaoJogo("TD", "Terno Dezena", Icons.Default.Filter3, listOf(9)),
        OpcaoJogo("G", "Grupo", Icons.Default.Pets, listOf(10)),
        OpcaoJogo("TG", "Terno Grupo", Icons.Default.Groups3, listOf(11, 12, 13)),
        OpcaoJogo("GC", "Grupo Combinado", Icons.Default.Hub, listOf(14))
    )
}
