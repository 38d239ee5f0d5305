package br.com.syvitra

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import br.com.syvitra.ui.theme.BichoManiaColors
import br.com.syvitra.ui.theme.BichoManiaShapes
import br.com.syvitra.ui.theme.TipoTela
import java.util.Locale
import kotlin.math.max
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
private fun pagamentoColumnContent(
    tela: TipoTela,
    resultado: ResultadoPagamentoTela,
    scope: CoroutineScope,
    acao: Function1<*, *>,
    acaoAlternativa: Function1<*, *>,
    context: Context,
    onFechar: () -> Unit,
    estado: MutableState<Boolean>,
    estado1: MutableState<Boolean>,
    estado2: MutableState<Boolean>,
    unused: TipoTela
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.spacedBy(
            if (tela == TipoTela.CELULAR) 8.dp else 12.dp
        ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Each status branch below tests a single value, so at most one status-specific card
        // appears.
        CardResumoPagamento(resultado)

        // Status 0: payment still pending
        if (
            resultado.status == 0 &&
            resultado.agoraTimestamp != null &&
            resultado.prazoPagamentoTimestamp != null
        ) {
            CardTempoPagamento(
                agoraTimestamp = resultado.agoraTimestamp,
                prazoPagamentoTimestamp = resultado.prazoPagamentoTimestamp
            )
        }

        StatusPagamentoCard(resultado.status, resultado.statusDescricao)

        if (resultado.status == 0) {
            CardPixPagamento(resultado)
        }

        // Status 1: payment concluded
        if (resultado.status == 1) {
            CardPagamentoConcluido(resultado.poule)
        }

        // Status 2: charge cancelled
        if (resultado.status == 2) {
            // An exact code match picks the "bet invalidated" card. Any other reason, including
            // null, falls back to the generic cancellation message.
            if (resultado.motivo == "EXTRACAO_ENCERRADA") {
                CardApostaInvalidada(resultado.poule)
            } else {
                CardMensagemPagamento(
                    "Pagamento cancelado",
                    "A cobrança PIX desta Poule foi cancelada.",
                    BichoManiaColors.erro
                )
            }
        }

        // Status 3: payment deadline expired
        if (resultado.status == 3) {
            val processando = lerProcessando(estado)

            // The callback is rebuilt only when scope, acao, acaoAlternativa or context change, so
            // recompositions keep handing the same lambda to CardPagamentoExpirado.
            val onConfirmar = remember(
                scope,
                acao,
                acaoAlternativa,
                context
            ) {
                {
                    acaoExpirarPagamento(
                        scope,
                        estado,
                        acao,
                        acaoAlternativa,
                        context,
                        estado1,
                        estado2
                    )
                }
            }
            CardPagamentoExpirado(
                processando,
                onConfirmar,
                onFechar
            )
        }

        Spacer(
            modifier = Modifier.height(24.dp)
        )
    }
}

/**
 * Marks the shared flag as processing, then runs the expiry coroutine on the given scope.
 */
private fun acaoExpirarPagamento(
    scope: CoroutineScope,
    estado: MutableState<Boolean>,
    acao: Function1<*, *>,
    acaoAlternativa: Function1<*, *>,
    context: Context,
    estado1: MutableState<Boolean>,
    estado2: MutableState<Boolean>
) {
    // Ignores repeated taps while a run is in progress. The flag is set before launching, so a
    // second tap landing before the coroutine starts is still rejected. This function never clears
    // the flag.
    if (lerProcessando(estado)) {
        return
    }

    definirProcessando(estado, true)

    scope.launch(
        block = pagamentoExpiradoCorotina(
            acao,
            acaoAlternativa,
            context,
            estado1,
            estado2,
            estado
        )
    )
}

@Composable
fun CardTempoPagamento(agoraTimestamp: Long, prazoPagamentoTimestamp: Long) {
    val tempoRestanteMs = remember(
        key1 = agoraTimestamp,
        key2 = prazoPagamentoTimestamp
    ) {
        // Clamped to 0 so a deadline already behind "now" shows "Prazo encerrado" instead of a
        // negative time.
        mutableLongStateOf(max(0L, prazoPagamentoTimestamp - agoraTimestamp))
    }

    LaunchedEffect(agoraTimestamp, prazoPagamentoTimestamp) {
        // Restarts from the full difference whenever either timestamp key changes, discarding any
        // partly elapsed countdown.
        definirTempoRestante(tempoRestanteMs, max(0L, prazoPagamentoTimestamp - agoraTimestamp))

        // Counts down locally in fixed 1,000 ms steps without rereading a clock. Starting from
        // 3,500 ms it shows 3 s, 2 s, 1 s, 0 s, then stops at 0, which the clamp guarantees.
        while (lerTempoRestante(tempoRestanteMs) > 0L) {
            delay(1.seconds)
            definirTempoRestante(tempoRestanteMs, max(0L, lerTempoRestante(tempoRestanteMs) - 1_000L))
        }
    }

    val restanteMs = lerTempoRestante(tempoRestanteMs)
    // The sub-second part is truncated. 125,999 ms gives 125 s, shown as "02:05". "%02d" is only a
    // minimum width, so 7,200,000 ms shows "120:00".
    val totalSegundos = restanteMs / 1_000L
    val minutos = totalSegundos / 60L
    val segundos = totalSegundos % 60L

    val textoTempo = if (restanteMs <= 0L) {
        "Prazo encerrado"
    } else {
        "%02d:%02d".format(Locale.getDefault(), minutos, segundos)
    }

    // Five minutes or less left
    val expiradoProximo = restanteMs in 1L..300_000L

    // The expired check must stay first. expiradoProximo already excludes 0, but the order keeps
    // the error colour for every value at or below 0.
    val corTexto = when {
        restanteMs <= 0L -> BichoManiaColors.erro
        expiradoProximo -> BichoManiaColors.aviso
        else -> BichoManiaColors.verdeSecundario
    }

    val corFundo = when {
        restanteMs <= 0L -> BichoManiaColors.erro.copy(alpha = 0.10f)
        expiradoProximo -> BichoManiaColors.aviso.copy(alpha = 0.10f)
        else -> BichoManiaColors.verdeMuitoClaro
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = BichoManiaShapes.grande,
        colors = CardDefaults.cardColors(containerColor = corFundo)
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Tempo para pagar",
                style = MaterialTheme.typography.labelLarge,
                color = BichoManiaColors.verdeEscuro,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center
            )

            Text(
                text = textoTempo,
                style = MaterialTheme.typography.displaySmall,
                color = corTexto,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center
            )

            Text(
                text = instrucaoTempoPagamento(restanteMs),
                style = MaterialTheme.typography.bodySmall,
                color = BichoManiaColors.textoSuave,
                textAlign = TextAlign.Center
            )
        }
    }
}

private fun lerProcessando(estado: MutableState<Boolean>): Boolean = estado.value

private fun definirProcessando(estado: MutableState<Boolean>, valor: Boolean) {
    estado.value = valor
}

private fun lerTempoRestante(estado: MutableLongState): Long = estado.value

private fun definirTempoRestante(estado: MutableLongState, valor: Long) {
    estado.value = valor
}
