package br.com.syvitra.ui.theme

import androidx.compose.ui.unit.dp

object BichoManiaDimens {

    val EspacoXS = 4.dp
    val EspacoS = 8.dp
    val EspacoM = 12.dp
    val EspacoXL = 24.dp

    /**
     * Each size has three steps matching TipoTela. alturaCampo, alturaBotao and paddingCard choose
     * between them.
     */
    val AlturaCampoCelular = 56.dp
    val AlturaCampoTablet = 60.dp
    val AlturaCampoTabletGrande = 64.dp

    val AlturaBotaoCelular = 50.dp
    val AlturaBotaoTablet = 56.dp
    val AlturaBotaoTabletGrande = 60.dp

    val LarguraFormularioCelular = 520.dp
    val LarguraFormularioTablet = 600.dp
    val LarguraFormularioTabletGrande = 620.dp

    val PaddingCardCelular = 24.dp
    val PaddingCardTablet = 28.dp
    val PaddingCardTabletGrande = 36.dp
}
