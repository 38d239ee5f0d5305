/*
 * Map a TipoTela to field height, button height or card padding from BichoManiaDimens. Each when
 * covers all three enum values, so adding a TipoTela value stops this compiling until every
 * function handles it.
 */
package br.com.syvitra.ui.theme

import androidx.compose.ui.unit.Dp

fun alturaCampo(tipoTela: TipoTela): Dp {
    return when (tipoTela) {
        TipoTela.CELULAR -> BichoManiaDimens.alturaCampoCelular
        TipoTela.TABLET -> BichoManiaDimens.alturaCampoTablet
        TipoTela.TABLET_GRANDE -> BichoManiaDimens.alturaCampoTabletGrande
    }
}

fun alturaBotao(tipoTela: TipoTela): Dp {
    return when (tipoTela) {
        TipoTela.CELULAR -> BichoManiaDimens.alturaBotaoCelular
        TipoTela.TABLET -> BichoManiaDimens.alturaBotaoTablet
        TipoTela.TABLET_GRANDE -> BichoManiaDimens.alturaBotaoTabletGrande
    }
}

/**
 * Both functions compile to static methods taking one TipoTela, so the JvmName avoids a JVM
 * signature clash. Example: TipoTela.TABLET.paddingCard() gives 28 dp.
 */
@JvmName("paddingCardDaTela")
fun TipoTela.paddingCard(): Dp = paddingCard(this)

fun paddingCard(tipoTela: TipoTela): Dp {
    return when (tipoTela) {
        TipoTela.CELULAR -> BichoManiaDimens.paddingCardCelular
        TipoTela.TABLET -> BichoManiaDimens.paddingCardTablet
        TipoTela.TABLET_GRANDE -> BichoManiaDimens.paddingCardTabletGrande
    }
}
