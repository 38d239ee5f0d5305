/*
 * Replaces a PIX charge: regenerarPix creates a new payment, queries its status, and writes the
 * outcome into the Compose state it is given.
 */
package br.com.syvitra

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

suspend fun regenerarPix(
    onCriarPagamento: suspend () -> ResultadoPagamentoTela,
    onConsultarStatus: suspend () -> ResultadoPagamentoTela,
    context: Context,
    pagamento: MutableState<ResultadoPagamentoTela?>,
    pagamentoConfirmado: MutableState<Boolean>,
    regenerandoPix: MutableState<Boolean>
) {
    val novoPagamento = onCriarPagamento()

    // When creation fails, its message is toasted and the previous pagamento stays untouched; only
    // the busy flag is cleared.
    if (!novoPagamento.sucesso) {
        Toast.makeText(context, novoPagamento.mensagem, Toast.LENGTH_LONG).show()
        regenerandoPix.value = false
        return
    }

    val consulta = onConsultarStatus()

    // The status query wins when it succeeds; otherwise the creation result is kept, so a failed
    // query still shows the new charge.
    pagamento.value = if (consulta.sucesso) {
        consulta
    } else {
        novoPagamento
    }

    // Status 1 sets pagamentoConfirmado, and no path here sets it back to false.
    if (pagamento.value?.status == 1) {
        pagamentoConfirmado.value = true
    }

    Toast.makeText(
        context,
        "Novo PIX gerado com sucesso.",
        Toast.LENGTH_SHORT
    ).show()

    regenerandoPix.value = false
}

// The expired card's "GERAR NOVO PIX" action: the coroutine that runs regenerarPix.
fun regenerarPixCorotina(
    onCriarPagamento: suspend () -> ResultadoPagamentoTela,
    onConsultarStatus: suspend () -> ResultadoPagamentoTela,
    context: Context,
    pagamento: MutableState<ResultadoPagamentoTela?>,
    pagamentoConfirmado: MutableState<Boolean>,
    regenerandoPix: MutableState<Boolean>
): suspend CoroutineScope.() -> Unit = {
    regenerarPix(onCriarPagamento, onConsultarStatus, context, pagamento, pagamentoConfirmado, regenerandoPix)
}
