package br.com.syvitra

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import br.com.syvitra.ui.components.BichoManiaErrorState
import br.com.syvitra.ui.components.BichoManiaProcessingState
import br.com.syvitra.ui.components.BichoManiaResponsiveContent
import br.com.syvitra.ui.components.BichoManiaTopBar
import br.com.syvitra.ui.theme.TipoTela

@Composable
fun PagamentoScreen(
    subtitulo: String,
    tipoTela: TipoTela,
    onAcaoPrimaria: (ResultadoPagamentoTela) -> Unit,
    onAcaoSecundaria: (ResultadoPagamentoTela) -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Every flag is held with remember, so it survives recomposition but not a configuration
    // change or process restart.
    val isGenerating = remember { mutableStateOf(true) }
    val copiado = remember { mutableStateOf(false) }
    val result = remember { mutableStateOf<ResultadoPagamentoTela?>(null) }
    // An empty or blank message means no error. Any non-blank text switches the screen to the
    // error state.
    val errorMessage = remember { mutableStateOf("") }
    val expirado = remember { mutableStateOf(false) }
    val retryKey = remember { mutableIntStateOf(0) }

    Scaffold(
        topBar = {
            BichoManiaTopBar(
                subtitulo,
                title = "Pagamento",
                onBack = onBack
            )
        }
    ) { pad ->

        when {
            // Order matters: while generating, the spinner wins even if an error message or result
            // is also set.
            isGenerating.value -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(pad)
                        .padding(horizontal = if (tipoTela == TipoTela.CELULAR) 0.dp else 24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    BichoManiaProcessingState(
                        title = "Gerando cobrança PIX..."
                    )
                }
            }

            // The action only increments retryKey. It does not clear this message or set
            // isGenerating.
            errorMessage.value.isNotBlank() -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(pad)
                        .padding(12.dp),
                    contentAlignment = Alignment.TopCenter
                ) {
                    BichoManiaErrorState(
                        message = errorMessage.value,
                        modifier = Modifier
                            .fillMaxWidth()
                            .widthIn(max = if (tipoTela == TipoTela.CELULAR) 720.dp else 1100.dp),
                        title = "Não foi possível gerar o pagamento",
                        onAction = { retryKey.intValue++ },
                    )
                }
            }

            else -> {
                // Reading the state once into a local lets the null check smart-cast it. When it
                // is null and nothing else is set, the body stays empty.
                val resultadoPagamento = result.value

                if (resultadoPagamento != null) {
                    BichoManiaResponsiveContent(
                        contentPadding = pad,
                        maxWidth = 720.dp,
                        tabletMaxWidth = 1100.dp,
                        desktopMaxWidth = 1280.dp,
                        celularPadding = 12.dp,
                        tabletPadding = 32.dp,
                        desktopPadding = 48.dp,
                        gapCelular = 8.dp,
                        gapDesktop = 36.dp,
                    ) { via ->
                        pagamentoResultContent(
                            tipoTela, resultadoPagamento, scope, onAcaoPrimaria, onAcaoSecundaria, context, onBack,
                            copiado,
                            result,
                            expirado, via
                        )
                    }
                }
            }
        }
    }
}
