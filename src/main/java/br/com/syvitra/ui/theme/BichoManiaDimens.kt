/*
 * Fixed dp spacing plus field heights, button heights, form widths and card paddings in phone,
 * tablet and large-tablet steps, which the Dimens.kt functions pick by TipoTela.
 */
package br.com.syvitra.ui.theme

import androidx.compose.ui.unit.dp

object BichoManiaDimens {

    val espacoXS = 4.dp
    val espacoS = 8.dp
    val espacoM = 12.dp
    val espacoXL = 24.dp

    val alturaCampoCelular = 56.dp
    val alturaCampoTablet = 60.dp
    val alturaCampoTabletGrande = 64.dp

    val alturaBotaoCelular = 50.dp
    val alturaBotaoTablet = 56.dp
    val alturaBotaoTabletGrande = 60.dp

    val larguraFormularioCelular = 520.dp
    val larguraFormularioTablet = 600.dp
    val larguraFormularioTabletGrande = 620.dp

    val paddingCardCelular = 24.dp
    val paddingCardTablet = 28.dp
    val paddingCardTabletGrande = 36.dp
}
