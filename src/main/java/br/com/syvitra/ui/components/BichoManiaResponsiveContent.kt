/*
 * Picks a maximum width and horizontal padding from the screen type that obterTipoTela reports,
 * then wraps the caller's content in a full-size outer box inset by the given padding and a capped
 * inner box centred at the top. The same screen type is passed on to the content, so it can adapt
 * further without querying it again.
 */
package br.com.syvitra.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import br.com.syvitra.ui.theme.BichoManiaTheme
import br.com.syvitra.ui.theme.TipoTela
import br.com.syvitra.ui.theme.obterTipoTela

/**
 * Wrapper responsivo reutilizável para qualquer conteúdo principal do app.
 *
 * Aplica largura máxima por tipo de tela mantendo centralização horizontal.
 */
@Composable
fun BichoManiaResponsiveContent(
    paddingValues: PaddingValues,
    modifier: Modifier = Modifier,
    maxWidthCelular: Dp = 720.dp,
    maxWidthTablet: Dp = 820.dp,
    maxWidthTabletGrande: Dp = 920.dp,
    paddingHorizontalCelular: Dp = 12.dp,
    paddingHorizontalTablet: Dp = 20.dp,
    paddingHorizontalTabletGrande: Dp = 24.dp,
    paddingTop: Dp = 8.dp,
    paddingBottom: Dp = 24.dp,
    content: @Composable (tipoTela: TipoTela) -> Unit,
) {
    val tipoTela = obterTipoTela()
    // As an expression with no else branch, each of these when blocks must cover every TipoTela
    // value, so a new screen type cannot compile until both mappings handle it.
    val maxWidth = when (tipoTela) {
        TipoTela.CELULAR -> maxWidthCelular
        TipoTela.TABLET -> maxWidthTablet
        TipoTela.TABLET_GRANDE -> maxWidthTabletGrande
    }
    val paddingHorizontal = when (tipoTela) {
        TipoTela.CELULAR -> paddingHorizontalCelular
        TipoTela.TABLET -> paddingHorizontalTablet
        TipoTela.TABLET_GRANDE -> paddingHorizontalTabletGrande
    }

    // fillMaxSize comes before padding, so this box takes the whole available area and only its
    // children are inset by paddingValues, such as the bars of a surrounding scaffold.
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(paddingValues),
        contentAlignment = Alignment.TopCenter,
    ) {
        // widthIn before fillMaxSize gives min(available, cap): a 1000dp tablet gets an 820dp box,
        // centred by TopCenter. Padding comes after the cap, so phone content gets at most 720 −
        // 2×12 = 696dp.
        Box(
            modifier = Modifier
                .widthIn(max = maxWidth)
                .fillMaxSize()
                .padding(
                    start = paddingHorizontal,
                    top = paddingTop,
                    end = paddingHorizontal,
                    bottom = paddingBottom,
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // The content is placed at the top start of the padded, width-capped box.
            content(tipoTela)
        }
    }
}

@Preview(showBackground = true)
@Composable
fun BichoManiaResponsiveContentPreview() {
    BichoManiaTheme {
        // PaddingValues() gives zero insets, and the lambda ignores the screen type it receives.
        BichoManiaResponsiveContent(paddingValues = PaddingValues()) {
            Card {
                Text(text = "Conteúdo responsivo reutilizável")
            }
        }
    }
}
