package br.com.syvitra

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import br.com.syvitra.ui.theme.BichoManiaColors
import br.com.syvitra.ui.theme.TipoTela
import br.com.syvitra.ui.theme.obterTipoTela
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds

@Composable
fun PagamentoScreen(
    nomeUsuario: String,
    apostaId: Long,
    onVoltar: () -> Unit,
    onCriarPagamento: suspend () -> ResultadoPagamentoTela,
    onConsultarStatus: suspend () -> ResultadoPagamentoTela,
    onFinalizarFluxo: () -> Unit
) {
    val fundoClaro = BichoManiaColors.fundoClaro
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts as true so the first frame shows loading before the effect runs.
    val carregando = remember { mutableStateOf(true) }
    val avisoVisivel = remember { mutableStateOf(false) }
    val pagamento = remember { mutableStateOf<ResultadoPagamentoTela?>(null) }
    val mensagemErro = remember { mutableStateOf("") }
    val pagamentoConfirmado = remember { mutableStateOf(false) }
    val apostaInvalidada = remember { mutableStateOf(false) }
    val contador = remember { mutableIntStateOf(0) }
    val tela = obterTipoTela()

    // Keyed on contador so that each retry increment cancels any run in progress and calls
    // onCriarPagamento again. A new apostaId does the same.
    LaunchedEffect(apostaId, contador.intValue) {
        carregando.value = true
        mensagemErro.value = ""

        val resultado = onCriarPagamento()

        // On creation failure the status is not queried, and pagamento keeps whatever value it had
        // before.
        if (!resultado.sucesso) {
            mensagemErro.value = resultado.mensagem
            carregando.value = false
            return@LaunchedEffect
        }

        val consulta = onConsultarStatus()
        // If the status query fails, the result from creation is shown instead, so a successful
        // creation always leaves a payment on screen.
        pagamento.value = if (consulta.sucesso) consulta else resultado

        if (pagamento.value?.status == 1) {
            pagamentoConfirmado.value = true
        }

        mensagemErro.value = ""
        carregando.value = false
    }

    // Waits 2 seconds so the confirmation stays visible before leaving. It does nothing while the
    // flag is false.
    LaunchedEffect(pagamentoConfirmado.value) {
        if (!pagamentoConfirmado.value) {
            return@LaunchedEffect
        }
        delay(2.seconds)
        onFinalizarFluxo()
    }

    LaunchedEffect(apostaInvalidada.value) {
        if (!apostaInvalidada.value) {
            return@LaunchedEffect
        }
        // Waits 3 seconds so the invalidation state can be seen before leaving.
        delay(3.seconds)
        onFinalizarFluxo()
    }

    // Keyed on id and status so polling starts again for a new payment. It does not restart while
    // the status stays the same.
    LaunchedEffect(pagamento.value?.pagamentoId, pagamento.value?.status) {
        val pagamentoAtual = pagamento.value ?: return@LaunchedEffect
        // Only status 0 is polled. Status 1 was already handled by the first effect, and other
        // statuses stop polling.
        if (pagamentoAtual.status != 0) {
            return@LaunchedEffect
        }

        // Consulta o status a cada 5 segundos enquanto o pagamento estiver pendente.
        while (true) {
            delay(5.seconds)
            val consulta = onConsultarStatus()
            // A failed query keeps the last known payment and tries again on the next cycle.
            if (!consulta.sucesso) {
                continue
            }
            pagamento.value = consulta
            if (consulta.status == 1) {
                pagamentoConfirmado.value = true
                break
            }
            // This must come before the generic check for 2, or an expired draw would stop polling
            // without finishing the flow.
            if (consulta.status == 2 && consulta.motivo == "EXTRACAO_ENCERRADA") {
                apostaInvalidada.value = true
                break
            }
            if (consulta.status == 2 || consulta.status == 3) {
                break
            }
        }
    }

    Scaffold(
        containerColor = fundoClaro,
        topBar = {
            PagamentoTopBar(
                nomeUsuario = nomeUsuario,
                onVoltar = onVoltar
            )
        }
    ) { paddingValues ->
        when (tela) {
            TipoTela.TV -> {
                TelaPagamentoTV(
                    carregando = carregando.value,
                    mensagemErro = mensagemErro.value,
                    pagamento = pagamento.value,
                    onTentarNovamente = { contador.intValue += 1 },
                    onCopiar = {
                        scope.launch {
                            copiarPixTv(context, pagamento.value, onVoltar)
                        }
                    },
                    onVoltar = onVoltar,
                    avisoVisivel = avisoVisivel.value,
                    onDispensarAviso = { avisoVisivel.value = false },
                    pagamentoConfirmado = pagamentoConfirmado.value,
                    modifier = Modifier.padding(paddingValues)
                )
            }

            else -> {
                TelaPagamentoCelular(
                    carregando = carregando.value,
                    mensagemErro = mensagemErro.value,
                    pagamento = pagamento.value,
                    onTentarNovamente = { contador.intValue += 1 },
                    onCopiar = {
                        scope.launch {
                            copiarPixCelular(context, pagamento.value, onVoltar)
                        }
                    },
                    onVoltar = onVoltar,
                    avisoVisivel = avisoVisivel.value,
                    onDispensarAviso = { avisoVisivel.value = false },
                    pagamentoConfirmado = pagamentoConfirmado.value,
                    modifier = Modifier.padding(paddingValues)
                )
            }
        }
    }
}

@Composable
private fun PagamentoTopBar(
    nomeUsuario: String,
    onVoltar: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(BichoManiaColors.fundoClaro)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        TextButton(onClick = onVoltar) {
            Text(
                text = "Voltar",
                color = BichoManiaColors.verdePrincipal,
                fontWeight = FontWeight.Black
            )
        }
        // Pushes the user name to the far end of the row.
        Spacer(Modifier.weight(1f))
        Text(
            text = nomeUsuario,
            color = BichoManiaColors.cinzaMedio,
            fontWeight = FontWeight.Bold
        )
    }
}
