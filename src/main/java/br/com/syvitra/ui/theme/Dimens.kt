package br.com.syvitra.ui.theme

import androidx.compose.ui.unit.Dp

/**
 * This when covers every TipoTela and has no else branch. A new screen type therefore fails to
 * compile here until it gets a size.
 */
fun alturaCampo(tipoTela: TipoTela): Dp {
    return when (tipoTela) {
        TipoTela.CELULAR -> BichoManiaDimens.AlturaCampoCelular
        TipoTela.TABLET -> BichoManiaDimens.AlturaCampoTablet
        TipoTela.TABLET_GRANDE -> BichoManiaDimens.AlturaCampoTabletGrande
    }
}

fun alturaBotao(tipoTela: TipoTela): Dp {
    return when (tipoTela) {
        TipoTela.CELULAR -> BichoManiaDimens.AlturaBotaoCelular
        TipoTela.TABLET -> BichoManiaDimens.AlturaBotaoTablet
        TipoTela.TABLET_GRANDE -> BichoManiaDimens.AlturaBotaoTabletGrande
    }
}

fun paddingCard(tipoTela: TipoTela): Dp {
    return when (tipoTela) {
        TipoTela.CELULAR -> BichoManiaDimens.PaddingCardCelular
        TipoTela.TABLET -> BichoManiaDimens.PaddingCardTablet
        TipoTela.TABLET_GRANDE -> BichoManiaDimens.PaddingCardTabletGrande
    }
}
