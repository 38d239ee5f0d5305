/*
 * Classifies the window by width: converts the container's pixel width to dp using the current
 * density, then picks TABLET_GRANDE from 840 dp, TABLET from 600 dp, else CELULAR.
 */
package br.com.syvitra.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp

@Composable
fun obterTipoTela(): TipoTela {

    val windowInfo = LocalWindowInfo.current
    val density = LocalDensity.current

    val larguraDp = with(density) {
        windowInfo.containerSize.width.toDp()
    }

    // Example: 1200 px at density 2 is 600 dp, so TABLET.
    return when {
        larguraDp >= 840.dp -> TipoTela.TABLET_GRANDE
        larguraDp >= 600.dp -> TipoTela.TABLET
        else -> TipoTela.CELULAR
    }
}
